/*
 * Inflates the bar, wires its five items to a single HomeBottomBarListener by index, and exposes
 * the calls that show the player's state. The home screen drives it: select for the current page,
 * updateDuration for playback progress, startAnimation and endAnimation for play and pause, and
 * updateThumbnail for the current song's art. The art's rotation uses one Animation, loaded once
 * and reused.
 */
package com.ixvodex.media.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.utils.getImageBitmap
import com.ixvodex.media.utils.setImageViewDrawable

/**
 * The home screen's bottom bar. Items 0-3 are the Library, Playlist, Album and Artist pages;
 * item 4 is the player, showing the current song's art (turning while it plays) over its
 * progress.
 */
class HomeBottomBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var homeBottomBarListener: HomeBottomBarListener? = null
    private val items: List<View>
    private val art: ImageView
    private val progress: ProgressBar
    private val rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_indefinitely)

    init {
        LayoutInflater.from(context).inflate(R.layout.home_bottom_bar, this, true)
        // This list order fixes the index each item reports: Library 0, Playlist 1, Album 2,
        // Artist 3, player 4.
        items = listOf<View>(findViewById(R.id.home_bottom_bar_tvLibrary), findViewById(R.id.home_bottom_bar_tvPlaylist),
                findViewById(R.id.home_bottom_bar_tvAlbum), findViewById(R.id.home_bottom_bar_tvArtist),
                findViewById(R.id.home_bottom_bar_player))
        art = findViewById(R.id.home_bottom_bar_ivArt)
        progress = findViewById(R.id.home_bottom_bar_pb)
        items.forEachIndexed { index, item ->
            item.setOnClickListener { homeBottomBarListener?.onSelect(index) }
        }
        art.setImageViewDrawable(R.drawable.music_folder)
        // The bar starts with Library highlighted.
        select(0)
    }

    /**
     * Highlights page item index (0-3) and dims the others; 4 (the Folder page, reached by swiping)
     * leaves all four dimmed. The player item is not a page and is never dimmed.
     */
    fun select(index: Int) {
        // Only items 0-3 are touched, so the player item is never dimmed, and any index outside
        // 0-3 dims all four page items.
        for (i in 0..3) {
            items[i].isSelected = i == index
            items[i].alpha = if (i == index) 1f else 0.5f
        }
    }

    /**
     * Shows position out of duration (both ms) on the progress bar; nothing when duration is 0.
     */
    fun updateDuration(position: Long, duration: Long) {
        // Multiplies before dividing, in Long: position 30000 of 120000 with max 100 gives 25. A
        // zero or negative duration shows 0.
        progress.progress = if (duration > 0) (position * progress.max / duration).toInt() else 0
    }

    /**
     * Playing: turns the art, once (a running turn is left as it is).
     */
    fun startAnimation() {
        // The check stops each call from restarting the turn from its start.
        if (art.animation == null) {
            art.startAnimation(rotate)
        }
    }

    /**
     * Paused or nothing playing: stops the art.
     */
    fun endAnimation() {
        art.clearAnimation()
    }

    /**
     * Shows the art at path; a missing one ("null", null or unreadable) shows the folder icon.
     */
    fun updateThumbnail(path: String?) {
        // The text "null" counts as no path, just like a real null.
        val bitmap = if (path == null || path == "null") null else getImageBitmap(context, path)
        if (bitmap != null) {
            art.setImageBitmap(bitmap)
        } else {
            art.setImageViewDrawable(R.drawable.music_folder)
        }
    }

    fun setHomeBottomBarListener(listener: HomeBottomBarListener) {
        homeBottomBarListener = listener
    }
}
