package com.ixvodex.media.fragment

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.RemoteException
import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.alnolor.base.BaseApplication
import com.alnolor.base.ads.BannerExt
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.activity.MainActivity
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.service.IMediaPlaybackService
import com.ixvodex.media.service.MusicUtils
import com.ixvodex.media.setting.model.AppDatabase
import com.ixvodex.media.setting.model.Favorite
import com.ixvodex.media.setting.model.Playlist
import com.ixvodex.media.utils.BeatDetector
import com.ixvodex.media.utils.asyn
import com.ixvodex.media.utils.getImageBitmap
import com.ixvodex.media.utils.uiThread
import com.ixvodex.media.view.EqTabSetting
import com.ixvodex.media.visualizer.VisualizerView
import java.util.Date

class PlayerFragment : BaseFragment() {
    var visualizerView: VisualizerView? = null
    var update = true

    var tvArtName: TextView? = null
    var tvArtArtist: TextView? = null

    var artName: String? = null
    var artArtist: String? = null
    var imgAlbum: ImageView? = null
    lateinit var rotateAnimation: Animation

    var eqTabSetting: EqTabSetting? = null

    val beatDetector = BeatDetector()

    private var paused: Boolean = false

    var thumbnailAds: BannerExt? = null
    var baseApplication: BaseApplication? = null

    var lyric: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (setting!!.enableFlash) {
            myActivity!!.checkCameraPermission {
                if (it) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        prepareCamera()
                    }
                }

                setting!!.setEnableFlash(it)
            }
        }

        initBackground()
        initInformationPager()
        initComponenetListener()
        initServerListener()

        requireView().findViewById<TextView>(R.id.fragment_player_actionbar_tvTitle).typeface =
            baseApplication?.baseTypeface?.regular
        requireView().findViewById<ImageView>(R.id.fragment_player_actionbar_ivBack)
            .setOnClickListener { (activity as MainActivity).onBackPressed() }
        requireView().findViewById<ImageView>(R.id.btnQueue)
            .setOnClickListener { fragmentTransaction3(CurrentPlaylistFragment.newInstance()) }
        requireView().findViewById<ImageView>(R.id.fragment_player_actionbar_ivFavorite)
            .setOnClickListener {
                if (dataTmp == null) return@setOnClickListener

                val item: Favorite =
                    Favorite.getInstance(null).firstOrNull { it.id == dataTmp!!.id }
                        ?: return@setOnClickListener

                if (item.rate == 1.0f) {
                    item.rate = 0.0f
                    asyn {
                        item.update(appDatabase)
                    }
                    dataTmp!!.rating = 0.0f
                    requireView().findViewById<ImageView>(R.id.fragment_player_actionbar_ivFavorite)
                        .setImageResource(
                            R.drawable.ic_favorite_border_white_48dp
                        )
                } else {
                    item.rate = 1.0f
                    asyn {
                        item.update(appDatabase)
                    }
                    dataTmp!!.rating = 1.0f
                    requireView().findViewById<ImageView>(R.id.fragment_player_actionbar_ivFavorite)
                        .setImageResource(
                            R.drawable.ic_favorite_white_48dp
                        )
                }
            }
    }

    var p: Camera.Parameters? = null
    var cam: Camera? = null

    fun prepareCamera() {
        if (cam == null) {
            try {
                cam = Camera.open()
                p = cam!!.parameters
                if (activity?.packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)!!) {
                    p!!.flashMode = Camera.Parameters.FLASH_MODE_OFF
                    cam!!.parameters = p
                    cam!!.startPreview()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(
                    activity?.baseContext,
                    "Exception throws in turning on flashlight.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    fun turnOffFlashLight() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val objectCameraManager =
                    activity?.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val strCameraId = objectCameraManager.cameraIdList
                    for (strId in strCameraId) {
                        objectCameraManager.setTorchMode(strId, false)
                    }
                }
            } else {
                if (cam != null) {
                    p!!.flashMode = Camera.Parameters.FLASH_MODE_OFF
                    cam!!.parameters = p
                }
            }
        } catch (ex: Exception) {
        }
    }

    fun turnOnFlashLight() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val objectCameraManager =
                    activity?.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val strCameraId = objectCameraManager.cameraIdList
                    for (strId in strCameraId) {
                        objectCameraManager.setTorchMode(strId, true)
                    }
                }
            } else {
                if (cam != null) {
                    p!!.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                    cam!!.parameters = p
                }
            }
        } catch (ex: Exception) {
        }
    }

    override fun onStart() {
        super.onStart()
        rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate_indefinitely)
        paused = false
        isTransition = false
        queueNextRefresh(refreshNow())
    }

    override fun onStop() {
        paused = true
        mHandler.removeMessages(REFRESH)
        super.onStop()
    }

    override fun onStackedonTop() {
        if (mService != null) {

            if (imgAlbum != null && requireView().findViewById<ViewPager>(R.id.informationPager) != null) {
                if (requireView().findViewById<ViewPager>(R.id.informationPager).currentItem == 3) {
                    visualizerView!!.isDraw = true
                } else if (requireView().findViewById<ViewPager>(R.id.informationPager).currentItem == 4) {
                    uiThread {
                        lyric!!.text = "\n${mService!!.lyric}\n"
                    }
                }
            }
            updateInformation(mService)
        }
    }

    override fun onBackToTopStack() {
        if (mService != null) {

            if (imgAlbum != null && requireView().findViewById<ViewPager>(R.id.informationPager) != null) {
                if (requireView().findViewById<ViewPager>(R.id.informationPager).currentItem == 3) {
                    visualizerView!!.isDraw = true
                } else if (requireView().findViewById<ViewPager>(R.id.informationPager).currentItem == 4) {
                    uiThread {
                        lyric!!.text = "\n${mService!!.lyric}\n"
                    }
                }
            }
            updateInformation(mService)
        }
    }

    override fun onBackPopOutStack() {
    }

    override fun onStackedOver() {
        if (imgAlbum != null) {
            visualizerView?.isDraw = false
        }
    }

    override fun onPlayerPause() {
        if (requireView().findViewById<ImageView>(R.id.btnPlayPause) != null) {
            requireView().findViewById<ImageView>(R.id.btnPlayPause)
                .setImageResource(R.drawable.ext_ic_media_play)
            updateInformation(mService)
        }
    }

    override fun onPlayerNext() {
        if (requireView().findViewById<ImageView>(R.id.btnPlayPause) != null) {
            requireView().findViewById<ImageView>(R.id.btnPlayPause)
                .setImageResource(R.drawable.ext_ic_media_pause)
            updateInformation(mService)
        }
    }

    override fun onPlayerPrev() {
        if (requireView().findViewById<ImageView>(R.id.btnPlayPause) != null) {
            requireView().findViewById<ImageView>(R.id.btnPlayPause)
                .setImageResource(R.drawable.ext_ic_media_pause)
            updateInformation(mService)
        }
    }

    override fun onPlayerResume() {
        if (requireView().findViewById<ImageView>(R.id.btnPlayPause) != null) {
            requireView().findViewById<ImageView>(R.id.btnPlayPause)
                .setImageResource(R.drawable.ext_ic_media_pause)
            updateInformation(mService)
            setting!!.setCurrentSong(mService!!.audioId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseApplication = activity?.application as BaseApplication
        appDatabase = myActivity!!.appDatabase
        // both threads run until onDestroy interrupts them
        artThread = object : Thread() {
            override fun run() {
                try {
                    while (!isInterrupted) {
                        if (dataTmp == null) {
                            sleep(200)
                        } else if (dataTmp!!.albumArt == "null") {
                            sleep(200)
                        } else {
                            getImageBitmap(this@PlayerFragment, dataTmp!!.albumArt!!)
                            break
                        }
                    }
                } catch (e: InterruptedException) {
                }
            }
        }
        artThread!!.start()
        visualizerThread = VisualizerThread(this)
        visualizerThread!!.start()
    }

    private var artThread: Thread? = null
    private var visualizerThread: VisualizerThread? = null

    override fun onDestroy() {
        artThread?.interrupt()
        visualizerThread?.interrupt()
        // the camera prepareCamera opened below API 23
        cam?.release()
        cam = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        updateInformation(mService)
        eqTabSetting?.updateCurrent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1234) {
            if (resultCode == 11) {
                if (data != null) {
                    setting!!.setEqPreset(data.getLongExtra("id", 1L))
                    eqTabSetting?.update(data.getLongExtra("id", 1L))
                }
            }
        }
    }

    fun initBackground() {
    }

    fun initComponenetListener() {
        if (!isTransition && mService != null) {
            if (mService!!.isPlaying) {
            }
        }
        requireView().findViewById<SeekBar>(R.id.progressBar)
            .setOnSeekBarChangeListener(mSeekListener)
        requireView().findViewById<ImageView>(R.id.btnPlayPause).setOnClickListener {
            if (mService!!.isPlaying) {
                mService!!.pause()
            } else {
                mService!!.play()
            }
        }
        requireView().findViewById<ImageView>(R.id.btnNext).setOnClickListener { mService!!.next() }
        requireView().findViewById<ImageView>(R.id.btnPrev).setOnClickListener { mService!!.prev() }

        requireView().findViewById<ImageView>(R.id.btnRepeat).setOnClickListener {
            val mode: Int = (mService!!.repeatMode + 1) % 3
            mService!!.repeatMode = mode
            setting!!.setRepeatMode(mode)

            if (mode == REPEAT_ALL) {
                requireView().findViewById<ImageView>(R.id.btnRepeat)
                    .setImageResource(R.drawable.ext_ic_media_loop_all)
            } else if (mode == REPEAT_CURRENT) {
                requireView().findViewById<ImageView>(R.id.btnRepeat)
                    .setImageResource(R.drawable.ext_ic_media_loop_one)
            } else {
                requireView().findViewById<ImageView>(R.id.btnRepeat)
                    .setImageResource(R.drawable.ext_ic_media_no_loop)
            }
        }
        requireView().findViewById<ImageView>(R.id.btnShuffle).setOnClickListener {
            if (mService!!.shuffleMode == SHUFFLE_NONE) {
                mService!!.shuffleMode = SHUFFLE_NORMAL
                requireView().findViewById<ImageView>(R.id.btnShuffle).setImageResource(
                    R.drawable.ext_ic_media_play_random
                )
                setting!!.setShuffleMode(SHUFFLE_NORMAL)

            } else {
                mService!!.shuffleMode = SHUFFLE_NONE
                requireView().findViewById<ImageView>(R.id.btnShuffle).setImageResource(
                    R.drawable.ext_ic_media_play_normal
                )
                setting!!.setShuffleMode(SHUFFLE_NONE)
            }
        }
        requireView().findViewById<TabLayout>(R.id.tabLayout2)
            .setupWithViewPager(requireView().findViewById(R.id.informationPager))
        requireView().findViewById<TabLayout>(R.id.tabLayout2).getTabAt(0)!!.setIcon(R.drawable.ext_ic_player_bottom_art_selected)

        requireView().findViewById<TabLayout>(R.id.tabLayout2)
            .getTabAt(1)!!.setIcon(R.drawable.ext_ic_player_bottom_equalizer)

        requireView().findViewById<TabLayout>(R.id.tabLayout2)
            .getTabAt(2)!!.setIcon(R.drawable.ext_ic_player_bottom_boost)

        requireView().findViewById<TabLayout>(R.id.tabLayout2)
            .getTabAt(3)!!.setIcon(R.drawable.ext_ic_player_bottom_visualizer)

        requireView().findViewById<TabLayout>(R.id.tabLayout2)
            .getTabAt(4)!!.setIcon(R.drawable.ext_ic_player_bottom_lyric)

        requireView().findViewById<TabLayout>(R.id.tabLayout2).addOnTabSelectedListener(PlayerFragmentTabListener())
    }

    private fun initInformationPager() {
        val adapter = InformationPagerAdapter(this)

        requireView().findViewById<ViewPager>(R.id.informationPager).adapter = adapter
        requireView().findViewById<ViewPager>(R.id.informationPager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                    if (visualizerView == null) return
                    when (state) {
                        ViewPager.SCROLL_STATE_DRAGGING -> {
                            visualizerView!!.isDraw = false
                        }
                        ViewPager.SCROLL_STATE_IDLE -> {
                            if (requireView().findViewById<ViewPager>(R.id.informationPager) == null)
                                return
                            if (requireView().findViewById<ViewPager>(R.id.informationPager).currentItem != 3)
                                return
                            visualizerView!!.isDraw = true
                        }
                        ViewPager.SCROLL_STATE_SETTLING -> {
                        }
                    }
                }
            }
        )
        adapter.onItemClickListener.add { _, _ -> }
    }

    private fun queueNextRefresh(delay: Long) {
        if (!paused) {
            val msg = mHandler.obtainMessage(REFRESH)
            mHandler.removeMessages(REFRESH)
            mHandler.sendMessageDelayed(msg, delay)
        }
    }

    private var mDuration: Long = 0
    private var mLastSeekEventTime: Long = 0
    private var mPosOverride: Long = -1
    private var mFromTouch: Boolean = false
    private fun refreshNow(): Long {
        if (activity?.supportFragmentManager?.findFragmentById(R.id.mainFrameHolder) == this && mService != null) {
            if (imgAlbum != null && requireView().findViewById<ViewPager>(R.id.informationPager) != null) {
                if (requireView().findViewById<ViewPager>(R.id.informationPager).currentItem == 3) {
                    visualizerView!!.isDraw = true
                } else if (requireView().findViewById<ViewPager>(R.id.informationPager).currentItem == 4) {
                    uiThread {
                        lyric!!.text = "\n${mService!!.lyric}\n"
                    }
                }
            }
        }
        if (mService == null) {
            return 500
        }

        if (!update) return 500
        try {
            val pos =
                if (mPosOverride < 0) mService!!.position() else mPosOverride
            if (pos >= 0) {
                var progress = 1000
                if (!mFromTouch && mDuration > 0) {
                    progress = (1000 * pos / mDuration).toInt()
                }
                var timeVisibility = View.VISIBLE
                val time = if (activity != null) {
                    MusicUtils.makeTimeString(activity!!, pos / 1000)
                } else {
                    null
                }
                uiThread { }

                // while paused the elapsed time blinks
                val playing = mService!!.isPlaying
                if (!playing) {
                    timeVisibility = if (requireView().findViewById<TextView>(R.id.tvCurrentTime).visibility == View.INVISIBLE) View.VISIBLE else View.INVISIBLE
                }

                uiThread {
                    if (requireView().findViewById<TextView>(R.id.tvCurrentTime) != null) {
                        requireView().findViewById<TextView>(R.id.tvCurrentTime).text = time
                        if (!mFromTouch) {
                            requireView().findViewById<SeekBar>(R.id.progressBar).progress = progress
                        }
                        requireView().findViewById<TextView>(R.id.tvCurrentTime).visibility = timeVisibility
                    }
                }

                if (!playing) {
                    return 500
                }
            } else {
                uiThread {
                    if (requireView().findViewById<TextView>(R.id.tvCurrentTime) != null) {
                        requireView().findViewById<TextView>(R.id.tvCurrentTime).text = "--:--"
                        if (!mFromTouch) {
                            requireView().findViewById<SeekBar>(R.id.progressBar).progress = 1000
                        }
                    }
                }
            }

            // return the number of milliseconds until the next full second,
            // so
            // the counter can be updated at just the right time
            val delay = 1000 - pos % 1000

            // calculate the number of milliseconds until the next update,
            // based on how fast the progress bar's horizontal dimension is
            // changing
            val progressBarWidth: Int = requireView().findViewById<SeekBar>(R.id.progressBar).width
            val avgTimePerPixel: Long = mDuration / (if (progressBarWidth == 0) 320 else progressBarWidth)

            // only check back often if the device can actually keep up with
            // the
            // progress bar
            return if (avgTimePerPixel > delay) {
                delay
            } else if (avgTimePerPixel < 100) {
                100
            } else {
                avgTimePerPixel
            }
        } catch (ex: RemoteException) {
        }

        return 500
    }

    override fun updateInformation(service: IMediaPlaybackService?) {
        if (service != null && requireView().findViewById<ImageView>(R.id.btnPlayPause) != null) {
            mDuration = service.duration()
            if (lyric != null) {
                lyric?.text = "\n${service.lyric}\n"
            }
            if (service.isPlaying) {
                requireView().findViewById<ImageView>(R.id.btnPlayPause)
                    .setImageResource(R.drawable.ext_ic_media_pause)
            } else {
                requireView().findViewById<ImageView>(R.id.btnPlayPause)
                    .setImageResource(R.drawable.ext_ic_media_play)
            }

            if (setting!!.shuffleMode == SHUFFLE_NONE) {
                requireView().findViewById<ImageView>(R.id.btnShuffle)
                    .setImageResource(R.drawable.ext_ic_media_play_normal)
            } else {
                requireView().findViewById<ImageView>(R.id.btnShuffle)
                    .setImageResource(R.drawable.ext_ic_media_play_random)
            }

            service.shuffleMode = setting!!.shuffleMode

            if (setting!!.repeatMode == REPEAT_ALL) {
                requireView().findViewById<ImageView>(R.id.btnRepeat)
                    .setImageResource(R.drawable.ext_ic_media_loop_all)
            } else if (setting!!.repeatMode == REPEAT_CURRENT) {
                requireView().findViewById<ImageView>(R.id.btnRepeat)
                    .setImageResource(R.drawable.ext_ic_media_loop_one)
            } else {
                requireView().findViewById<ImageView>(R.id.btnRepeat)
                    .setImageResource(R.drawable.ext_ic_media_no_loop)
            }

            service.repeatMode = setting!!.repeatMode

            if (service.audioId != -1L) {
                try {
                    with(dataHolder!!.listMusicById[service.audioId]!!) {
                        artName = this.displayName
                        tvArtName?.text = this.displayName
                        requireView().findViewById<TextView>(R.id.fragment_player_actionbar_tvTitle).text =
                            this.displayName
                        dataTmp = this
                        asyn {
                            val liked = Favorite.getInstance(null).any { it.id == id && it.rate == 1.0f }
                            uiThread {
                                // the view is gone when the player was left before this runs
                                requireView().findViewById<ImageView>(R.id.fragment_player_actionbar_ivFavorite)
                                    ?.setImageResource(
                                        if (liked) R.drawable.ic_favorite_white_48dp
                                        else R.drawable.ic_favorite_border_white_48dp
                                    )
                            }
                        }
                        artArtist = this.artist
                        tvArtArtist?.text = this.artist
                        requireView().findViewById<SeekBar>(R.id.progressBar).progress =
                            (service.position() * 1000.0 / service.duration()).toInt()
                        requireView().findViewById<TextView>(R.id.tvTotalTime).text = if (activity != null) {
                            MusicUtils.makeTimeString(activity!!, service.duration() / 1000)
                        } else {
                            null
                        }
                        if (this.albumArt != "null" && imgAlbum != null && thumbnailAds != null) {
                            if (!thumbnailAds!!.isLoaded) {
                                if (imgAlbum!!.visibility == View.VISIBLE) {
                                    imgAlbum!!.setImageBitmap(
                                        getImageBitmap(
                                            this@PlayerFragment,
                                            this.albumArt!!
                                        )
                                    )
                                }
                            }
                        } else if (imgAlbum != null && thumbnailAds != null) {
                            if (!thumbnailAds!!.isLoaded) {
                                if (imgAlbum!!.visibility == View.VISIBLE) {
                                    imgAlbum!!.setImageDrawable(null)
                                }
                            }
                        }
                        var item = try {
                            Favorite.getInstance(null).first { it.id == service.audioId }
                        } catch (ignore: Exception) {
                            null
                        }

                        if (item == null) {
                            item = Favorite(service.audioId, 1, 0.0f, Date(), "")
                            item!!.favoriteDao = myActivity!!.appDatabase.favoriteDao()
                            asyn {
                                myActivity!!.appDatabase.favoriteDao().insert(item)
                            }
                            Favorite.getInstance(null).add(item)
                        }

                        this.rating = item!!.rate
                        return
                    }
                } catch (ignore: Exception) {
                }
            } else {
                var audio: AudioData? = dataHolder!!.listMusicById[setting!!.currentSong]
                var currentFolder: LongArray? = null
                if (audio != null) {
                    if (setting!!.currentFolderType == 0L) {
                        try {
                            currentFolder = if (setting!!.currentFolderName == "\$\$\$") {
                                Favorite.likedTracks.map { it.id }.toLongArray()
                            } else {
                                Playlist.getInstance(null)
                                        .first { it.id == setting!!.currentFolderName.toLong() }
                                        .listId().toLongArray()
                            }
                        } catch (ignore: Exception) {
                        }
                    } else if (setting!!.currentFolderType == 1L) {
                        if (dataHolder!!.listMusicByFolder[setting!!.currentFolderName] != null) {
                            currentFolder =
                                    dataHolder!!.listMusicByFolder[setting!!.currentFolderName]!!.map { it.id }.toLongArray()
                        }
                    } else if (setting!!.currentFolderType == 2L) {
                        if (dataHolder!!.listMusicByArtist[setting!!.currentFolderName] != null) {
                            currentFolder =
                                    dataHolder!!.listMusicByArtist[setting!!.currentFolderName]!!.map { it.id }.toLongArray()
                        }
                    } else if (setting!!.currentFolderType == 3L) {
                        if (dataHolder!!.listMusicByAlbum[setting!!.currentFolderName] != null) {
                            currentFolder =
                                    dataHolder!!.listMusicByAlbum[setting!!.currentFolderName]!!.map { it.id }.toLongArray()
                        }
                    } else if (setting!!.currentFolderType == 4L) {
                        currentFolder =
                                dataHolder!!.listMusicAllSorted!!.map { it.id }.toLongArray()
                    }
                    if (currentFolder != null && currentFolder.isNotEmpty()) {
                        var indexSong = -1
                        try {
                            indexSong = currentFolder.indexOf(audio.id)
                        } catch (e: Exception) {

                        }
                        if (indexSong == -1) {
                            audio = dataHolder!!.listMusicById[currentFolder[0]]
                            setting!!.setCurrentSong(audio!!.id)
                            service.enqueueNoAction(currentFolder, 0)
                        } else {
                            service.enqueueNoAction(currentFolder, indexSong)
                        }
                    } else {
                        service.enqueueNoAction(longArrayOf(audio.id), 0)
                        setting!!.setCurrentFolderName("")
                        setting!!.setCurrentFolderType(-1L)
                    }
                    artName = audio.displayName
                    tvArtName?.text = audio.displayName
                    requireView().findViewById<TextView>(R.id.fragment_player_actionbar_tvTitle).text =
                        audio.displayName
                    dataTmp = audio
                    asyn {
                        val liked = Favorite.getInstance(null).any { it.id == audio.id && it.rate == 1.0f }
                        uiThread {
                            // the view is gone when the player was left before this runs
                            requireView().findViewById<ImageView>(R.id.fragment_player_actionbar_ivFavorite)
                                ?.setImageResource(
                                    if (liked) R.drawable.ic_favorite_white_48dp
                                    else R.drawable.ic_favorite_border_white_48dp
                                )
                        }
                    }
                    artArtist = audio.artist
                    tvArtArtist?.text = audio.artist
                    requireView().findViewById<SeekBar>(R.id.progressBar).progress =
                        (service.position() * 1000.0 / service.duration()).toInt()
                    requireView().findViewById<TextView>(R.id.tvTotalTime).text = if (activity != null) {
                        MusicUtils.makeTimeString(activity!!, service.duration() / 1000)
                    } else {
                        null
                    }
                    if (audio.albumArt != "null" && imgAlbum != null && thumbnailAds != null) {
                        if (!thumbnailAds!!.isLoaded) {
                            if (imgAlbum!!.visibility == View.VISIBLE) {
                                imgAlbum!!.setImageBitmap(
                                    getImageBitmap(
                                        this@PlayerFragment,
                                        audio.albumArt!!
                                    )
                                )
                            }
                        }
                    } else if (imgAlbum != null && thumbnailAds != null) {
                        if (!thumbnailAds!!.isLoaded) {
                            if (imgAlbum!!.visibility == View.VISIBLE) {
                                imgAlbum!!.setImageDrawable(null)
                            }
                        }
                    }
                    var item = try {
                        Favorite.getInstance(null).first { it.id == audio.id }
                    } catch (ignore: Exception) {
                        null
                    }

                    if (item == null) {
                        item = Favorite(audio.id, 1, 0.0f, Date(), "")
                        item!!.favoriteDao = myActivity!!.appDatabase.favoriteDao()
                        asyn {
                            myActivity!!.appDatabase.favoriteDao().insert(item)
                        }
                        Favorite.getInstance(null).add(item)
                    }

                    audio.rating = item!!.rate
                    return
                }
            }
        }
        updateToBlank()
    }

    fun updateToBlank() {
        if (requireView().findViewById<ImageView>(R.id.btnPlayPause) != null) {
            dataTmp = null

            requireView().findViewById<ImageView>(R.id.btnPlayPause)
                .setImageResource(R.drawable.ext_ic_media_play)

            tvArtName?.text = ""
            requireView().findViewById<TextView>(R.id.fragment_player_actionbar_tvTitle).text = ""
            requireView().findViewById<ImageView>(R.id.fragment_player_actionbar_ivFavorite)
                .setImageResource(R.drawable.ic_favorite_border_white_48dp)
            tvArtArtist?.text = ""
            requireView().findViewById<TextView>(R.id.tvTotalTime).text = "--:--"
            requireView().findViewById<TextView>(R.id.tvCurrentTime).text = "--:--"

            requireView().findViewById<SeekBar>(R.id.progressBar).progress = 0

            mDuration = 0

        }
    }

    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == REFRESH) {
                queueNextRefresh(refreshNow())
            }
        }
    }

    private val mSeekListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(
            bar: SeekBar,
            progress: Int,
            fromuser: Boolean
        ) {
            if (!fromuser || mService == null) {
                return
            }

            val now = SystemClock.elapsedRealtime()
            if (now - mLastSeekEventTime > 250) {
                mLastSeekEventTime = now
                mPosOverride = mDuration * progress / 1000
                try {
                    mService!!.seek(mPosOverride)
                } catch (ex: RemoteException) {
                }

                if (!mFromTouch) {
                    refreshNow()
                    mPosOverride = -1
                }
            }
        }

        override fun onStartTrackingTouch(bar: SeekBar) {
            mLastSeekEventTime = 0
            mFromTouch = true
        }

        override fun onStopTrackingTouch(bar: SeekBar) {
            mPosOverride = -1
            mFromTouch = false
        }
    }

    companion object {
        fun newInstance(): PlayerFragment {
            return PlayerFragment()
        }
    }

    private val REFRESH = 1
    private val QUIT = 2
    val SHUFFLE_NORMAL = 1
    val SHUFFLE_AUTO = 2
    val REPEAT_CURRENT = 1
    val REPEAT_ALL = 2
    val SHUFFLE_NONE = 0
    val REPEAT_NONE = 0
    var byteArray: ByteArray? = null
    var dataTmp: AudioData? = null
    lateinit var appDatabase: AppDatabase

}
