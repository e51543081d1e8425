/*
 * Draws one playlist cell in one of three modes chosen from the bound value. Null gives the flat
 * add button, an id of -1 gives the Favorite entry built from Favorite, and any other playlist
 * gives its own name and art. For ordinary playlists the holder registers an Observer, and each
 * change posts ListPlaylistHolderBindAlbumArt to the view so the art is redrawn on the UI thread.
 * Click and long-click handlers forward the current value to the adapter's callbacks.
 */
package com.ixvodex.media.view

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Observer

import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.setting.DataHolder
import com.ixvodex.media.setting.model.Favorite
import com.ixvodex.media.setting.model.Playlist
import com.ixvodex.media.utils.MyFont
import com.ixvodex.media.utils.getImageBitmap
import com.ixvodex.media.utils.setImageViewDrawable

class ListPlaylistHolder(val context: Context, val v: View, val adapter: ListPlaylistAdapter) : RecyclerView.ViewHolder(v) {
    /**
     * This is null before the first bind and while the row is the add button, and callbacks
     * receive it as it is.
     */
    var value: Playlist? = null
    val listener = { view: View ->
        adapter.onItemClickListener.forEach{
            it(view, value)
        }
    }
    /**
     * Calls every long-click callback, then returns false, so the long click is not consumed.
     */
    val longClickListener = { view: View ->
        adapter.onItemLongClickListener.forEach{
            it(view, value)
        }
        false
    }

    // The card as the layout gives it, restored on rows the add item used before
    private val cardColor = v.findViewById<CardView>(R.id.folderItemCard).cardBackgroundColor
    private val cardElevation = v.findViewById<CardView>(R.id.folderItemCard).cardElevation
    private val imageBackground = v.findViewById<SquareImageView>(R.id.folderImage).background

    // Refreshes the album art on the UI thread whenever the playlist shown changes
    private val observer = Observer { playlist, _ ->
        v.post(ListPlaylistHolderBindAlbumArt(this, playlist as Playlist))
    }

    init {
        initListener()
    }

    /**
     * Registers on the row and on each child, so a press on any part reaches the same callbacks.
     */
    fun initListener() {
        v.setOnClickListener(listener)
        v.findViewById<LinearLayout>(R.id.linearLayoutFolder).setOnClickListener(listener)
        v.findViewById<TextView>(R.id.numOfItem).setOnClickListener(listener)
        v.findViewById<GradientTextView3>(R.id.folderName).setOnClickListener(listener)
        v.findViewById<SquareImageView>(R.id.folderImage).setOnClickListener(listener)

        v.setOnLongClickListener(longClickListener)
        v.findViewById<LinearLayout>(R.id.linearLayoutFolder).setOnLongClickListener(longClickListener)
        v.findViewById<TextView>(R.id.numOfItem).setOnLongClickListener(longClickListener)
        v.findViewById<GradientTextView3>(R.id.folderName).setOnLongClickListener(longClickListener)
        v.findViewById<SquareImageView>(R.id.folderImage).setOnLongClickListener(longClickListener)
    }

    /**
     * Because a recycled row may arrive from any of the three modes, each branch resets what the
     * other modes change: card elevation, colour, image background and text visibility.
     */
    fun bind(value: Playlist?) {
        // the playlist shown before stops updating this row
        this.value?.deleteObserver(observer)
        // A null value is the trailing "add playlist" item
        if(value == null){
            this.value = null
            // The elevation property can only be set from Lollipop on, so the call is guarded.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) v.findViewById<CardView>(R.id.folderItemCard).elevation = 0F
            v.findViewById<CardView>(R.id.folderItemCard).setCardBackgroundColor(Color.TRANSPARENT)
            v.findViewById<GradientTextView3>(R.id.folderName).visibility = View.INVISIBLE
            v.findViewById<TextView>(R.id.numOfItem).visibility = View.INVISIBLE
            v.findViewById<SquareImageView>(R.id.folderImage).setImageViewDrawable(R.drawable.btn_add)
            v.findViewById<SquareImageView>(R.id.folderImage).setBackgroundColor(Color.TRANSPARENT)
        } else {
            // Restores the card values captured at construction, undoing what the add mode set.
            v.findViewById<CardView>(R.id.folderItemCard).cardElevation = cardElevation
            v.findViewById<CardView>(R.id.folderItemCard).setCardBackgroundColor(cardColor)
            v.findViewById<SquareImageView>(R.id.folderImage).background = imageBackground
            // An id of -1 marks the Favorite entry. It takes its count and art from Favorite
            // rather than from the playlist, and no observer is registered for it.
            if(value.id == -1L){
                v.findViewById<GradientTextView3>(R.id.folderName).visibility = View.VISIBLE
                v.findViewById<TextView>(R.id.numOfItem).visibility = View.VISIBLE
                this.value = value
                v.findViewById<GradientTextView3>(R.id.folderName).text = "Favorite"
                // Any count above 1 is plural: 3 gives "3 items" and 1 gives "1 item".
                v.findViewById<TextView>(R.id.numOfItem).text =
                        if(Favorite.likedTracks.size > 1) Favorite.likedTracks.size.toString() + " items"
                        else Favorite.likedTracks.size.toString() + " item"

                val albumArt = Favorite.getAlbumArt(DataHolder.getInstance())
                if(albumArt != "null"){
                    v.findViewById<SquareImageView>(R.id.folderImage).setImageBitmap(getImageBitmap(context, albumArt))
                }else{
                    v.findViewById<SquareImageView>(R.id.folderImage).setImageViewDrawable(R.drawable.music_folder)
                }
            } else {
                // The next bind removes this registration before switching values.
                value.addObserver(observer)
                v.findViewById<GradientTextView3>(R.id.folderName).visibility = View.VISIBLE
                v.findViewById<TextView>(R.id.numOfItem).visibility = View.VISIBLE
                this.value = value
                v.findViewById<GradientTextView3>(R.id.folderName).text = value.name.toString()
                v.findViewById<GradientTextView3>(R.id.folderName).typeface = MyFont.sourceSanPro
                // The empty string clears any count that a Favorite binding left on this recycled
                // row.
                v.findViewById<TextView>(R.id.numOfItem).text = ""

            // The art is drawn now, so the row has a cover before any change notification arrives.
            val albumArt = value.getAlbumArt()
            if(albumArt != "null"){
                v.findViewById<SquareImageView>(R.id.folderImage).setImageBitmap(getImageBitmap(context, albumArt))
            }else{
                v.findViewById<SquareImageView>(R.id.folderImage).setImageViewDrawable(R.drawable.music_folder)
                }
            }
        }
    }

}
