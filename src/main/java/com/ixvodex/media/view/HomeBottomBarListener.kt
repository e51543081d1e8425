/*
 * Implemented by the home screen; the index follows HomeBottomBar's item order.
 */
package com.ixvodex.media.view

/**
 * Told which bottom-bar item was tapped: 0-3 the Library, Playlist, Album and Artist pages,
 * 4 the player.
 */
interface HomeBottomBarListener {
    fun onSelect(index: Int)
}
