/*
 * Backs a five-page pager with views that are built once in the constructor and kept for the
 * adapter's life. Pages 0, 2, 3 and 4 list music from the shared DataHolder by name, album, artist
 * and folder, and page 1 shows favorites. Every page reports file clicks to the one callback
 * passed in. Pages are added to and removed from the container on demand, but they are never
 * rebuilt.
 */
package com.ixvodex.media.fragment

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.setting.DataHolder
import com.ixvodex.media.view.FolderView
import com.ixvodex.media.view.ListAudioView
import com.ixvodex.media.view.ListFavoriteView

/**
 * Page order here must stay in step with the titles in getPageTitle and the count in getCount.
 */
class ViewPagerListItemAdapter(val context: Context, val callback: FolderView.OnClickFile) :
        PagerAdapter() {
    val dataHolder = DataHolder.getInstance()
    val listView = ArrayList<FolderView>()

    /**
     * The lists are read from DataHolder once, when the adapter is built, so later changes to them
     * show only if the views themselves refresh.
     */
    init {
        listView.add(ListAudioView(context))
        listView.add(ListFavoriteView(context))
        listView.add(ListAudioView(context))
        listView.add(ListAudioView(context))
        listView.add(ListAudioView(context))

        (listView[0] as ListAudioView).setFileList(dataHolder.listMusicByName, 4)
        (listView[2] as ListAudioView).setFileList(dataHolder.listMusicByAlbum, 3)
        (listView[3] as ListAudioView).setFileList(dataHolder.listMusicByArtist, 2)
        (listView[4] as ListAudioView).setFileList(dataHolder.listMusicByFolder, 1)

        listView[0].addOnClickFile(callback)
        listView[1].addOnClickFile(callback)
        listView[2].addOnClickFile(callback)
        listView[3].addOnClickFile(callback)
        listView[4].addOnClickFile(callback)
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        // This must equal listView.size, or instantiateItem will index past the list.
        return 5
    }

    /**
     * Any position outside 0 to 4 gets a null title.
     */
    override fun getPageTitle(position: Int): String? {
        when (position) {
            0 -> return context.getString(R.string.home_bottom_bar_title_library)
            1 -> return context.getString(R.string.home_bottom_bar_title_playlist)
            2 -> return context.getString(R.string.home_bottom_bar_title_album)
            3 -> return context.getString(R.string.home_bottom_bar_title_artist)
            4 -> return context.getString(R.string.home_bottom_bar_title_folder)
            else -> return null
        }
    }

    /**
     * The same view instance is added again each time the pager asks for the page, so its scroll
     * and list state carry over between visits.
     */
    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        collection.addView(listView[position])
        return listView[position]
    }

    /**
     * Identity works here because instantiateItem returns the page view itself as its key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
