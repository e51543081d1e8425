/*
 * Supplies the five pages of a player ViewPager (album art, equalizer, bass booster, visualizer
 * and lyrics) and hands each page's widgets to the owning PlayerFragment through its public
 * fields. Each page view is built once per position, stored in mapViewgroup and returned again on
 * later instantiateItem calls, so destroyItem only detaches it from the pager. Because the
 * fragment's fields point at these cached views, they stay usable after a page scrolls out of
 * range. The equalizer page's select button launches EqSelectActivity for a result.
 */
package com.ixvodex.media.fragment

import android.content.Intent
import android.graphics.Paint
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alnolor.base.ads.BannerExt
import com.alnolor.base.ads.OnLoadedListener
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.activity.EqSelectActivity
import com.ixvodex.media.utils.getImageBitmap
import com.ixvodex.media.view.BoosterSetting
import com.ixvodex.media.view.EqSettingListener
import com.ixvodex.media.view.EqTabSetting
import com.ixvodex.media.view.SettingTab
import com.ixvodex.media.visualizer.renderer.BarGraphRenderer

class InformationPagerAdapter(val playerFragment: PlayerFragment) : PagerAdapter() {

    /**
     * Cache of built page views keyed by position; entries are never removed, so each position's
     * view lives as long as the adapter.
     */
    private val mapViewgroup = HashMap<Int, ViewGroup>()
    /**
     * instantiateItem returns the view itself as the page key, so an identity comparison is
     * enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    /**
     * Only detaches the view; it stays in mapViewgroup and is re-added by instantiateItem.
     */
    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        // Fixed at five, matching the titles for positions 0 to 4.
        return 5
    }

    override fun getPageTitle(position: Int): String {
        return when (position) {
            0 -> "Art"
            1 -> "Equalizer"
            2 -> "Bass"
            3 -> "Visualizer"
            4 -> "Lyric"
            else -> ""
        }
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {

        val viewgroup: ViewGroup

        // Reuse path: the cached view is returned as is, and only the equalizer tab gets
        // updateCurrent before it is re-added.
        if (mapViewgroup.containsKey(position)) {
            viewgroup = mapViewgroup[position]!!

            if (viewgroup is EqTabSetting) {
                viewgroup.updateCurrent()
            }
        } else {
            if (position == 1) {
                // context!! throws if the fragment is not attached; the tab is also published to
                // playerFragment.eqTabSetting.
                viewgroup = EqTabSetting(playerFragment.context!!)
                playerFragment.eqTabSetting = viewgroup
                viewgroup.eqSettingListener = object : EqSettingListener {
                    override fun onClickSelectEq() {
                        val intent = Intent(playerFragment.activity, EqSelectActivity::class.java)
                        // The result of EqSelectActivity comes back to the fragment's
                        // activity-result handling under request code 1234.
                        playerFragment.startActivityForResult(intent, 1234)
                    }
                }
            } else if (position == 2) {
                viewgroup = BoosterSetting(playerFragment.context!!)
            }
            else if (position == 3) {
                // Inflated with attachToRoot false because the view is added to the container once
                // at the end of this method; attaching here too would add it twice.
                viewgroup = LayoutInflater.from(playerFragment.activity)
                    .inflate(R.layout.spectrum_layout, collection, false) as ViewGroup
                playerFragment.visualizerView = viewgroup.findViewById(R.id.visualizerView)
                // Clears first so the visualizer draws with this single bar graph renderer.
                playerFragment.visualizerView!!.clearRenderers()
                playerFragment.visualizerView!!.addRenderer(
                    BarGraphRenderer(
                        8,
                        Paint(), false
                    )
                )
            }
            else if (position == 4) {
                viewgroup = LayoutInflater.from(playerFragment.activity)
                    .inflate(R.layout.lyric_music, collection, false) as ViewGroup
                playerFragment.lyric = viewgroup.findViewById(R.id.lyric)
                playerFragment.lyric?.typeface = playerFragment.baseApplication?.baseTypeface?.regular
            }
            else if (position != 5) {
                viewgroup = LayoutInflater.from(playerFragment.activity)
                    .inflate(R.layout.rotate_album, collection, false) as ViewGroup
                playerFragment.imgAlbum = viewgroup.findViewById(R.id.imgAlbum)
                playerFragment.tvArtName = viewgroup.findViewById(R.id.rotate_album_tvName)
                playerFragment.tvArtArtist = viewgroup.findViewById(R.id.rotate_album_tvArtist)
                playerFragment.tvArtName?.typeface = playerFragment.baseApplication?.baseTypeface?.regular
                playerFragment.tvArtArtist?.typeface = playerFragment.baseApplication?.baseTypeface?.medium
                // Fills name and artist from values the fragment already holds, so a page built
                // after the track was set still shows it.
                if (playerFragment.artName != null) {
                    playerFragment.tvArtName?.text = playerFragment.artName
                }

                if (playerFragment.artArtist != null) {
                    playerFragment.tvArtArtist?.text = playerFragment.artArtist
                }
                val audioData = playerFragment.myActivity?.currentData
                // An albumArt equal to the literal string "null" means no art, and the image is
                // cleared; otherwise albumArt!! assumes the field is set.
                if (audioData != null && audioData.albumArt != "null") {
                    playerFragment.imgAlbum!!.setImageBitmap(playerFragment.getImageBitmap(audioData.albumArt!!))
                } else {
                    playerFragment.imgAlbum?.setImageDrawable(null)
                }

                playerFragment.thumbnailAds = viewgroup.findViewById(R.id.rotate_album_thumbnailAds)
                // Hide the album image once the thumbnail ad has loaded
                viewgroup.findViewById<BannerExt>(R.id.rotate_album_thumbnailAds).listener = object : OnLoadedListener {
                    override fun onLoaded() {
                        if (playerFragment.imgAlbum?.visibility == View.VISIBLE) {
                            playerFragment.imgAlbum?.visibility = View.GONE
                        }
                    }
                }
            } else {
                viewgroup = SettingTab(playerFragment.context!!)


            }
            // Only newly built views are cached; the reuse path skips this.
            mapViewgroup[position] = viewgroup
        }

        // Runs on both paths; destroyItem removes the view, so a cached view is detached before it
        // is added again.
        collection.addView(viewgroup)
        return viewgroup
    }

    val onItemClickListener = ArrayList<(View, String) -> Unit>()

}
