/*
 * Puts the selected icon on a tab according to its position: 0 art, 1 equalizer, 2 boost, 3
 * visualizer, 4 lyric. A null tab or any other position leaves the icon unchanged.
 */
package com.ixvodex.media.fragment

import android.support.design.widget.TabLayout
import com.musicplayer.bassbooster.mp3player.music2018.R

class SelectedTabIconRunnable(private val tab: TabLayout.Tab?) : Runnable {

    override fun run() {
        // The elvis return leaves run when the tab is null, so tab is smart-cast to non-null in
        // the branches.
        when (tab?.position ?: return) {
            0 -> tab.setIcon(R.drawable.ext_ic_player_bottom_art_selected)
            1 -> tab.setIcon(R.drawable.ext_ic_player_bottom_equalizer_selected)
            2 -> tab.setIcon(R.drawable.ext_ic_player_bottom_boost_selected)
            3 -> tab.setIcon(R.drawable.ext_ic_player_bottom_visualizer_selected)
            4 -> tab.setIcon(R.drawable.ext_ic_player_bottom_lyric_selected)
        }
    }

}
