/*
 * A fragment that lists the bound playback service's queue and shows a mini player bar with title,
 * artist, album art, play/pause, next and previous buttons and an elapsed-time counter.
 * onViewCreated turns the queue ids from mService into AudioData through dataHolder.listMusicById
 * and hands them to a RecyclerView adapter, and tapping a row reopens the queue at that row's
 * index. Between onStart and onStop a Handler loop keeps the counter current: refreshNow returns
 * the next delay and queueNextRefresh posts it. onCreate loads recent and liked favorites on
 * background tasks via asyn. Player callbacks and onStart call updateInformation to sync the bar,
 * which falls back to setting's current song.
 */
package com.ixvodex.media.fragment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.RemoteException
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.TextView
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.service.IMediaPlaybackService
import com.ixvodex.media.service.MusicUtils
import com.ixvodex.media.setting.model.Favorite
import com.ixvodex.media.utils.MyFont
import com.ixvodex.media.utils.asyn
import com.ixvodex.media.utils.getImageBitmap
import com.ixvodex.media.utils.setButtonBackground
import com.ixvodex.media.utils.setImageViewDrawable
import com.ixvodex.media.view.FolderView
import com.ixvodex.media.view.GradientTextView
import com.ixvodex.media.view.GradientTextView2
import com.ixvodex.media.view.SquareImageView
import java.util.ArrayList

class CurrentPlaylistFragment : BaseFragment() {

    /**
     * Built in onViewCreated in queue order, so a row's index equals its queue position; the row
     * click handler relies on this when it calls open.
     */
    private var listData: ArrayList<AudioData>? = null

    /**
     * Both arrays stay null until the matching asyn task in onCreate finishes.
     */
    var listFavoriteByDate: Array<Favorite>? = null
    var listFavoriteByLike: Array<Favorite>? = null
    /**
     * Set from service.duration() by updateInformation and reset to 0 whenever the bar is cleared.
     */
    private var mDuration: Long = 0
    /**
     * True from onStop until onStart; while set, queueNextRefresh posts nothing, so the refresh
     * loop stops.
     */
    private var paused: Boolean = false
    private val REFRESH = 1
    private val QUIT = 2

    lateinit var rotateAnimation: Animation
    /**
     * While negative (the default of -1), refreshNow reads the position from the service; any
     * value of zero or more is shown instead.
     */
    private var mPosOverride: Long = -1

    /**
     * The string "null" marks "no art found", the same marker AudioData.albumArt is compared
     * against.
     */
    var listFavoriteByDateArt = "null"
    var listFavoriteByLikeArt = "null"

    /**
     * Listeners kept by addOnClickFile and removeOnClickFile; the list allows duplicates.
     */
    protected val onClickFileList = ArrayList<FolderView.OnClickFile>()

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * REFRESH drives the counter loop, and QUIT shows a dialog that ends the activity.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val msgType = msg.what
            if (msgType == REFRESH) {
                // The delay returned by refreshNow feeds straight back into the queue, so each
                // tick schedules the next one.
                val next = refreshNow()
                queueNextRefresh(next)
            } else if (msgType == QUIT) {
                // With setCancelable(false), only the OK button closes the dialog, and it finishes
                // the activity.
                AlertDialog.Builder(activity)
                        .setTitle(R.string.service_start_error_title)
                        .setMessage(R.string.service_start_error_msg)
                        .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                myActivity?.finish()
                            }
                        })
                        .setCancelable(false)
                        .show()
            }
        }
    }

    /**
     * removeMessages drops any REFRESH already pending before the new one is sent, so calls from
     * both onStart and the handler leave at most one queued. The message just obtained is not yet
     * in the queue, so the removal does not touch it.
     */
    private fun queueNextRefresh(delay: Long) {
        if (!paused) {
            val msg = mHandler.obtainMessage(REFRESH)
            mHandler.removeMessages(REFRESH)
            mHandler.sendMessageDelayed(msg, delay)
        }
    }

    /**
     * Returns the delay in milliseconds until the next tick, which is 500 on every path. When the
     * service is not yet bound, it touches no views and simply keeps polling.
     */
    private fun refreshNow(): Long {
        if (mService == null) {
            return 500
        }
        try {
            val pos = if (mPosOverride < 0) mService!!.position() else mPosOverride
            if (pos >= 0) {
                // Integer division turns milliseconds into whole seconds: a position of 83999
                // becomes 83.
                requireView().findViewById<TextView>(R.id.tvSubCurrentTime).text = activity?.run {
                    MusicUtils.makeTimeString(this, pos / 1000)
                }

                // While playing, the counter stays visible. While paused, each 500 ms tick flips
                // its visibility, so it blinks with a one-second period.
                if (mService!!.isPlaying()) {
                    requireView().findViewById<TextView>(R.id.tvSubCurrentTime).visibility = View.VISIBLE
                } else {
                    // blink the counter
                    val vis = requireView().findViewById<TextView>(R.id.tvSubCurrentTime).visibility
                    requireView().findViewById<TextView>(R.id.tvSubCurrentTime).visibility = if (vis == View.INVISIBLE) View.VISIBLE else View.INVISIBLE
                }
                return 500
            } else {
                // A negative position clears the counter; control then falls through to the final
                // return 500.
                requireView().findViewById<TextView>(R.id.tvSubCurrentTime).text = ""
            }
        } catch (ex: RemoteException) {
        }

        // Reached after a negative position or a RemoteException, which is swallowed so the loop
        // keeps retrying.
        return 500
    }

    /**
     * Needs mService bound and every queued id present in listMusicById; otherwise a `!!` throws.
     * For a queue of 12 songs, the size label reads "12 items".
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {


        listData = ArrayList()
        for (id in mService!!.getQueue()) {
            listData!!.add(dataHolder!!.listMusicById.get(id)!!)
        }

        activity?.run {

            // The list is only built while the fragment has an activity to serve as the Context.
            createListAudioFile(this, listData!!)
        }
        var typeface = MyFont.getSourceSanPro()
        requireView().findViewById<GradientTextView2>(R.id.tvListTitle).setTypeface(typeface)

        requireView().findViewById<TextView>(R.id.tvListFolderSize).setText(listData!!.size.toString() + " items")
        typeface = MyFont.getSeravekExtraLight()
        requireView().findViewById<TextView>(R.id.tvListFolderSize).setTypeface(typeface)


        // When the service is not bound, the three transport buttons get no listeners and keep
        // their layout icons.
        if (mService != null) {
            // Only the playing case changes the initial icon; otherwise the button keeps its
            // layout default.
            if (mService!!.isPlaying()) {
                setButtonBackground(requireView().findViewById<ImageButton>(R.id.btnSubPlayPause), R.drawable.btn_pause, R.drawable.btn_pause_pressed, R.drawable.btn_pause_pressed)
            }
            requireView().findViewById<ImageButton>(R.id.btnSubPlayPause).setOnClickListener {
                // The service state is read at click time, and the icon is flipped right after the
                // call rather than waiting for the player callback.
                if (mService!!.isPlaying()) {
                    mService!!.pause()
                    setButtonBackground(requireView().findViewById<ImageButton>(R.id.btnSubPlayPause), R.drawable.btn_play, R.drawable.btn_play_pressed, R.drawable.btn_play_pressed)
                } else {
                    mService!!.play()
                    setButtonBackground(requireView().findViewById<ImageButton>(R.id.btnSubPlayPause), R.drawable.btn_pause, R.drawable.btn_pause_pressed, R.drawable.btn_pause_pressed)
                }
            }
            setButtonBackground(requireView().findViewById<ImageButton>(R.id.btnSubNext), R.drawable.btn_next, R.drawable.btn_next_pressed, R.drawable.btn_next_pressed)
            requireView().findViewById<ImageButton>(R.id.btnSubNext).setOnClickListener {
                if (mService != null) {

                    // play() follows next() so that skipping also starts playback when the player
                    // was paused, which matches the pause icon set next.
                    mService!!.next()
                    mService!!.play()
                    setButtonBackground(requireView().findViewById<ImageButton>(R.id.btnSubPlayPause), R.drawable.btn_pause, R.drawable.btn_pause_pressed, R.drawable.btn_pause_pressed)
                }
            }
            setButtonBackground(requireView().findViewById<ImageButton>(R.id.btnSubPrev), R.drawable.btn_previous, R.drawable.btn_previous_pressed, R.drawable.btn_previous_pressed)
            requireView().findViewById<ImageButton>(R.id.btnSubPrev).setOnClickListener {
                if (mService != null) {

                    mService!!.prev()
                    mService!!.play()
                    setButtonBackground(requireView().findViewById<ImageButton>(R.id.btnSubPlayPause), R.drawable.btn_pause, R.drawable.btn_pause_pressed, R.drawable.btn_pause_pressed)
                }
            }

            typeface = MyFont.getSourceSanProExtraLight()
            requireView().findViewById<GradientTextView2>(R.id.tvSubTitle).setTypeface(typeface)
        }


        // The bar's layout, title, album art, artist and time labels all pop the fragment back
        // stack.
        requireView().findViewById<ConstraintLayout>(R.id.subPlayerLayout).setOnClickListener {
            activity?.run {

                supportFragmentManager?.run {

                    popBackStack()
                }
            }
        }

        // Returning true consumes every touch event, and only ACTION_UP runs popBackStack().
        requireView().findViewById<GradientTextView2>(R.id.tvSubTitle).setOnTouchListener({ v, event ->
            if (event.getAction() == MotionEvent.ACTION_UP) {

                activity?.run {

                    supportFragmentManager?.run {

                        popBackStack()
                    }
                }
            }
            true
        })

        requireView().findViewById<SquareImageView>(R.id.imgSubAlbum).setOnClickListener {
            activity?.run {

                supportFragmentManager?.run {

                    popBackStack()
                }
            }
        }
        requireView().findViewById<GradientTextView>(R.id.tvSubArtist).setOnClickListener {
            activity?.run {

                supportFragmentManager?.run {

                    popBackStack()
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tvSubCurrentTime).setOnClickListener {
            activity?.run {

                supportFragmentManager?.run {

                    popBackStack()
                }
            }
        }

    }

    /**
     * Two independent background tasks each fetch one favorites list from the Room DAO and then
     * pick a cover image for it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        asyn {
            listFavoriteByDate = myActivity!!.appDatabase.favoriteDao().listRecentListen()

            // first() throws when no favorite has art, and the art stays "null". An id missing
            // from the map counts as a song without art.
            try {
                // art of the first favorite whose song has album art
                listFavoriteByDateArt = listFavoriteByDate!!.first {
                    (dataHolder!!.listMusicById.get(it.id)?.albumArt ?: "null") != "null"
                }.albumArt

            } catch (e: Exception) {
                //do nothing
            }
        }

        asyn {
            listFavoriteByLike = myActivity!!.appDatabase.favoriteDao().listLiked()

            try {
                // Same art selection as the recent list: the first liked favorite whose song is in
                // the map with art other than "null"; otherwise the field keeps "null".
                listFavoriteByLikeArt = listFavoriteByLike!!.first {
                    (dataHolder!!.listMusicById.get(it.id)?.albumArt ?: "null") != "null"
                }.albumArt

            } catch (e: Exception) {
                //do nothing
            }
        }
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_current_playlist, container, false)
    }

    /**
     * Back-stack position callbacks from BaseFragment; this fragment does nothing for any of them.
     */
    override fun onBackPopOutStack() {
    }

    override fun onBackToTopStack() {
    }

    override fun onStackedonTop() {
    }

    override fun onStackedOver() {
    }

    /**
     * Next, previous and resume show the pause icon, and pause shows the play icon, then
     * updateInformation reloads the metadata. requireView throws when there is no view, so the
     * null check only covers a missing button id.
     */
    override fun onPlayerNext() {
        if (requireView().findViewById<ImageButton>(R.id.btnSubPlayPause) != null) {
            val playPause = requireView().findViewById<ImageButton>(R.id.btnSubPlayPause)
            setButtonBackground(playPause, R.drawable.btn_pause, R.drawable.btn_pause_pressed, R.drawable.btn_pause_pressed)
            updateInformation(mService)
        }

    }

    override fun onPlayerPause() {
        if (requireView().findViewById<ImageButton>(R.id.btnSubPlayPause) != null) {
            val playPause = requireView().findViewById<ImageButton>(R.id.btnSubPlayPause)
            setButtonBackground(playPause, R.drawable.btn_play, R.drawable.btn_play_pressed, R.drawable.btn_play_pressed)
            updateInformation(mService)
        }
    }

    override fun onPlayerPrev() {
        if (requireView().findViewById<ImageButton>(R.id.btnSubPlayPause) != null) {
            val playPause = requireView().findViewById<ImageButton>(R.id.btnSubPlayPause)
            setButtonBackground(playPause, R.drawable.btn_pause, R.drawable.btn_pause_pressed, R.drawable.btn_pause_pressed)
            updateInformation(mService)
        }
    }

    override fun onPlayerResume() {
        if (requireView().findViewById<ImageButton>(R.id.btnSubPlayPause) != null) {
            val playPause = requireView().findViewById<ImageButton>(R.id.btnSubPlayPause)
            setButtonBackground(playPause, R.drawable.btn_pause, R.drawable.btn_pause_pressed, R.drawable.btn_pause_pressed)
            updateInformation(mService)
        }

    }


    /**
     * Adds the listener even if it is already registered.
     */
    fun addOnClickFile(listener: FolderView.OnClickFile) {
        onClickFileList.add(listener)
    }

    /**
     * Removes only the first registered copy of an equal listener.
     */
    fun removeOnClickFile(listener: FolderView.OnClickFile) {
        onClickFileList.remove(listener)
    }


    /**
     * Clicks on the row's btnFileOption do not start playback. Any other click reopens the
     * service's current queue at the item's index, e.g. for queue ids [7, 3, 9], tapping the
     * second row calls open(queue, 1). indexOf returns the first equal element.
     */
    fun createListAudioFile(context: Context, listData: ArrayList<AudioData>) {
        val listAudioFileAdapter = ListAudioFileAdapterPlaylist(requireView().findViewById<RecyclerView>(R.id.listMusicFile), context, listData)
        listAudioFileAdapter.onItemClickListener.add { view, data ->
            if (view.id != R.id.btnFileOption) {
                mService!!.open(mService!!.getQueue(), listData.indexOf(data))
            }
        }

        requireView().findViewById<RecyclerView>(R.id.listMusicFile).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.listMusicFile).adapter = listAudioFileAdapter
    }


    /**
     * rotateAnimation is lateinit, so reading it before the first onStart throws. paused must be
     * cleared before queueNextRefresh or nothing is posted. refreshNow is called directly so the
     * counter updates at once, with the next tick 500 ms later.
     */
    override fun onStart() {
        super.onStart()
        rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate_indefinitely)

        paused = false
        queueNextRefresh(refreshNow())

        initServerListener()

        if (mService != null) {

            updateInformation(mService)
        }
    }

    /**
     * Both steps are needed: the flag stops the handler from posting again, and removeMessages
     * drops the tick already queued.
     */
    override fun onStop() {
        paused = true
        mHandler.removeMessages(REFRESH)

        super.onStop()
    }

    /**
     * With no service and a play/pause button present, the bar is cleared; when the button id is
     * absent, nothing happens. Otherwise the icon follows isPlaying and the metadata comes from
     * getAudioId(). Any exception there, such as an id missing from the map, falls back to
     * setting.currentSong, and if that fails too, the bar is cleared.
     */
    override fun updateInformation(service: IMediaPlaybackService?) {

        if (service == null || requireView().findViewById<ImageButton>(R.id.btnSubPlayPause) == null) {
            if (requireView().findViewById<ImageButton>(R.id.btnSubPlayPause) != null) {
                val playPause = requireView().findViewById<ImageButton>(R.id.btnSubPlayPause)
                setButtonBackground(playPause, R.drawable.btn_play, R.drawable.btn_play_pressed, R.drawable.btn_play_pressed)
                requireView().findViewById<GradientTextView2>(R.id.tvSubTitle).setText("")
                requireView().findViewById<GradientTextView>(R.id.tvSubArtist).setText("")
                requireView().findViewById<TextView>(R.id.tvSubCurrentTime).setText("")
                mDuration = 0
            }
        } else {
            mDuration = service.duration()
            var data: AudioData? = null
            if (service.isPlaying()) {

                setButtonBackground(requireView().findViewById<ImageButton>(R.id.btnSubPlayPause), R.drawable.btn_pause, R.drawable.btn_pause_pressed, R.drawable.btn_pause_pressed)
            } else {

                setButtonBackground(requireView().findViewById<ImageButton>(R.id.btnSubPlayPause), R.drawable.btn_play, R.drawable.btn_play_pressed, R.drawable.btn_play_pressed)
            }


            try {

                data = dataHolder!!.listMusicById.get(service.getAudioId())!!
                // The title and its selected state are only rewritten when the displayed text
                // differs from the song name.
                if (requireView().findViewById<GradientTextView2>(R.id.tvSubTitle).text != data.displayName) {
                    requireView().findViewById<GradientTextView2>(R.id.tvSubTitle).text = data.displayName
                    requireView().findViewById<GradientTextView2>(R.id.tvSubTitle).isSelected = true
                }
                requireView().findViewById<GradientTextView>(R.id.tvSubArtist).text = data.artist
                // Art equal to "null" means there is no cover, so the music_folder placeholder is
                // shown instead.
                if (data.albumArt != "null") {

                    requireView().findViewById<SquareImageView>(R.id.imgSubAlbum).setImageBitmap(getImageBitmap(this@CurrentPlaylistFragment, data.albumArt!!));
                } else {

                    setImageViewDrawable(requireView().findViewById<SquareImageView>(R.id.imgSubAlbum), R.drawable.music_folder);
                }
            } catch (e: Exception) {
                try {

                    // Fallback when the service's current id is not in the map: the song stored in
                    // setting is shown, with the same title, artist and art steps.
                    data = dataHolder!!.listMusicById.get(setting!!.currentSong)!!

                    if (requireView().findViewById<GradientTextView2>(R.id.tvSubTitle).text != data.displayName) {
                        requireView().findViewById<GradientTextView2>(R.id.tvSubTitle).text = data.displayName
                        requireView().findViewById<GradientTextView2>(R.id.tvSubTitle).isSelected = true
                    }

                    requireView().findViewById<GradientTextView>(R.id.tvSubArtist).text = data.artist

                    if (data.albumArt != "null") {

                        requireView().findViewById<SquareImageView>(R.id.imgSubAlbum).setImageBitmap(getImageBitmap(this@CurrentPlaylistFragment, data.albumArt!!));
                    } else {

                        setImageViewDrawable(requireView().findViewById<SquareImageView>(R.id.imgSubAlbum), R.drawable.music_folder);
                    }

                } catch (e: Exception) {
                    // Both lookups failed, so the bar is reset to the play icon and empty labels
                    // and the duration to 0.
                    setButtonBackground(requireView().findViewById<ImageButton>(R.id.btnSubPlayPause), R.drawable.btn_play, R.drawable.btn_play_pressed, R.drawable.btn_play_pressed)
                    requireView().findViewById<GradientTextView2>(R.id.tvSubTitle)!!.text = ""
                    requireView().findViewById<GradientTextView>(R.id.tvSubArtist)!!.text = ""
                    requireView().findViewById<TextView>(R.id.tvSubCurrentTime)!!.text = ""
                    mDuration = 0
                }

            }

        }
    }

    companion object {

        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"


        /**
         * Returns a fragment with no arguments bundle; all of its state comes from the service and
         * dataHolder at runtime.
         */
        fun newInstance(): CurrentPlaylistFragment {
            return CurrentPlaylistFragment()
        }
    }

}
