/*
 * Puts the plain icon back on a tab by position, matching the selected-icon runnable's order from
 * 0 to 4. A null tab or any other position changes nothing.
 */
package com.ixvodex.media.fragment

import android.support.design.widget.TabLayout
import com.musicplayer.bassbooster.mp3player.music2018.R

class UnselectedTabIconRunnable(private val tab: TabLayout.Tab?) : Runnable {

    override fun run() {
        when (tab?.position ?: return) {
            0 -> tab.setIcon(R.drawable.ext_ic_player_bottom_art)
            1 -> tab.setIcon(R.drawable.ext_ic_player_bottom_equalizer)
            2 -> tab.setIcon(R.drawable.ext_ic_player_bottom_boost)
            3 -> tab.setIcon(R.drawable.ext_ic_player_bottom_visualizer)
            4 -> tab.setIcon(R.drawable.ext_ic_player_bottom_lyric)
        }
    }

}
