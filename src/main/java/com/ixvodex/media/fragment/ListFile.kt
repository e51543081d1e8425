package com.ixvodex.media.fragment

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.alnolor.base.c.BaseUtil
import com.alnolor.base.c.Logger
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.activity.MainActivity
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.service.IMediaPlaybackService
import com.ixvodex.media.setting.DataHolder
import com.ixvodex.media.setting.model.Favorite
import com.ixvodex.media.setting.model.Playlist
import com.ixvodex.media.utils.asyn
import com.ixvodex.media.view.FolderView
import com.ixvodex.media.view.HomeActionbar
import com.ixvodex.media.view.HomeActionbarListener
import com.ixvodex.media.view.HomeBottomBar
import com.ixvodex.media.view.HomeBottomBarListener
import com.ixvodex.media.view.ListAudioView
import com.ixvodex.media.view.ListFavoriteView
import java.io.File

class ListFile : BaseFragment() {
    private var frameExt: FrameLayout? = null
    private var viewExt: View? = null

    lateinit var rotateAnimation: Animation
    private var mDuration: Long = 0
    private var paused: Boolean = false
    var isInit: Boolean = false
    var listFavoriteByLike : Array<Favorite>? = null
    var listFavoriteByDate : Array<Favorite>? = null
    var listFavoriteByLikeArt: String = "null"
    var listFavoriteByDateArt: String = "null"
    var searchTask : SearchTask? = null
    private fun initViewPagerListItem(context: Context) {
        val adapter = ViewPagerListItemAdapter(context, object : FolderView.OnClickFile {
            override fun onClick(audioFile: AudioData, type: Int, name: String) {
                var mList: LongArray? = null
                when (type) {
                    0 -> {
                        if (name != "\$\$\$") {
                            val playlist = Playlist.getInstance(null).first { it.id == name.toLong() }
                            mList = playlist.listId().toLongArray()
                        } else {
                            mList = Favorite.likedTracks.map {
                                it.id
                            }.toLongArray()
                        }

                    }
                    1 -> {
                        mList = dataHolder!!.listMusicByFolder[name]!!
                                .map { it.id }
                                .toLongArray()
                    }
                    2 -> {
                        mList = dataHolder!!.listMusicByArtist[name]!!
                                .map { it.id }
                                .toLongArray()
                    }
                    3 -> {
                        mList = dataHolder!!.listMusicByAlbum[name]!!
                                .map { it.id }
                                .toLongArray()
                    }
                    4 -> {
                        mList = dataHolder!!.listMusicAllSorted!!
                                .map { it.id }
                                .toLongArray()
                    }
                }

                mService!!.open(mList!!, mList.indexOf(audioFile.id))
                setting!!.currentFolderType = type.toLong()
                setting!!.currentFolderName = name
                setting!!.currentSong = audioFile.id
            }

        })
        (activity as MainActivity).addOnBackPressed(object : MainActivity.OnBackPressed {
            override fun onBackPressed() {
                if (activity != null) {
                    if (requireView().findViewById<ViewPager>(R.id.viewPagerListItem) != null) {
                        val listView = adapter.listView
                        val resultBackPressed = (listView[(requireView().findViewById(R.id.viewPagerListItem) as ViewPager).currentItem]).onClickBack()
                        // 1 means the current page consumed the back press itself
                        if (resultBackPressed == 1) {
                            (activity as MainActivity).ignoreBack = true
                        } else {
                            isTransition = true
                            (activity as MainActivity).removeOnBackPressed(this)
                            (activity as MainActivity).currentFragment = (activity as MainActivity).currentFragment - 1
                        }
                    } else {
                        isTransition = true
                        (activity as MainActivity).removeOnBackPressed(this)
                        (activity as MainActivity).currentFragment = (activity as MainActivity).currentFragment - 1
                    }

                }
            }

        })
        requireView().findViewById<ViewPager>(R.id.viewPagerListItem).adapter = adapter
        requireView().findViewById<ViewPager>(R.id.viewPagerListItem).addOnAdapterChangeListener { _, _, _ -> }
        requireView().findViewById<ViewPager>(R.id.viewPagerListItem).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar).select(position)
                when (position) {
                    0 -> {
                        requireView().findViewById<HomeActionbar>(R.id.fragment_list_file_actionbar).setTitle(getString(R.string.home_bottom_bar_title_library))
                    }
                    4 -> {
                        requireView().findViewById<HomeActionbar>(R.id.fragment_list_file_actionbar).setTitle(getString(R.string.home_bottom_bar_title_folder))
                    }
                    3 -> {
                        requireView().findViewById<HomeActionbar>(R.id.fragment_list_file_actionbar).setTitle(getString(R.string.home_bottom_bar_title_artist))
                    }
                    2 -> {
                        requireView().findViewById<HomeActionbar>(R.id.fragment_list_file_actionbar).setTitle(getString(R.string.home_bottom_bar_title_album))
                    }
                    1 -> {
                        requireView().findViewById<HomeActionbar>(R.id.fragment_list_file_actionbar).setTitle(getString(R.string.home_bottom_bar_title_playlist))
                        ((requireView().findViewById<ViewPager>(R.id.viewPagerListItem)
                                .adapter as ViewPagerListItemAdapter).listView[position] as ListFavoriteView).notifyData()
                    }
                    else -> {
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

    }

    internal val REFRESH = 1
    internal val QUIT = 2
    private val mHandler = object : Handler() {

        override fun handleMessage(msg: Message) {
            val msgType = msg.what
            if (msgType == REFRESH) {
                val next = refreshNow()
                queueNextRefresh(next)
            } else if (msgType == QUIT) {
                AlertDialog.Builder(activity)
                        .setTitle(R.string.service_start_error_title)
                        .setMessage(R.string.service_start_error_msg)
                        .setPositiveButton(android.R.string.ok,
                                ServiceErrorClickListener(this))
                        .setCancelable(false)
                        .show()
            }
        }
    }

    internal fun queueNextRefresh(delay: Long) {
        if (!paused) {
            val message = mHandler.obtainMessage(REFRESH)
            mHandler.removeMessages(REFRESH)
            mHandler.sendMessageDelayed(message, delay)
        }
    }

    internal fun refreshNow(): Long {
        if (mService == null) {
            return 1000
        }
        val bottomBar = requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar)
        if (bottomBar != null) {
            bottomBar.updateDuration(mService!!.position(), mService!!.duration())
        }
        return 1000
    }

    private fun searchList(text : String?){
        val currentItem = (requireView().findViewById(R.id.viewPagerListItem) as ViewPager).currentItem
        if (text == null ||text.isEmpty() || text == "") {
            // a search still running would put its results over the restored page
            searchTask?.cancel(true)
            when (currentItem) {
                0 -> {
                    ((requireView().findViewById<ViewPager>(R.id.viewPagerListItem)
                            .adapter as ViewPagerListItemAdapter).listView[(requireView().findViewById(R.id.viewPagerListItem) as ViewPager).currentItem] as ListAudioView).notifyData(dataHolder!!.listMusicByName,4)
                }
                1->{
                    ((requireView().findViewById<ViewPager>(R.id.viewPagerListItem)
                            .adapter as ViewPagerListItemAdapter).listView[(requireView().findViewById(R.id.viewPagerListItem) as ViewPager).currentItem] as ListFavoriteView).resetData()
                }
                2 ->{
                    ((requireView().findViewById<ViewPager>(R.id.viewPagerListItem)
                            .adapter as ViewPagerListItemAdapter).listView[(requireView().findViewById(R.id.viewPagerListItem) as ViewPager).currentItem] as ListAudioView).notifyData(dataHolder!!.listMusicByAlbum,3)
                }
                3 ->{
                    ((requireView().findViewById<ViewPager>(R.id.viewPagerListItem)
                            .adapter as ViewPagerListItemAdapter).listView[(requireView().findViewById(R.id.viewPagerListItem) as ViewPager).currentItem] as ListAudioView).notifyData(dataHolder!!.listMusicByArtist,2)
                }
                4 ->{
                    ((requireView().findViewById<ViewPager>(R.id.viewPagerListItem)
                            .adapter as ViewPagerListItemAdapter).listView[(requireView().findViewById(R.id.viewPagerListItem) as ViewPager).currentItem] as ListAudioView).notifyData(dataHolder!!.listMusicByFolder,1)
                }
                else ->{

                }
            }

        }  else {
            if (currentItem == 1){
                (requireView().findViewById<ViewPager>(R.id.viewPagerListItem)
                        .adapter as ViewPagerListItemAdapter).listView[(requireView().findViewById(R.id.viewPagerListItem) as ViewPager).currentItem].let {
                    (it as ListFavoriteView).search(text)
                }

            } else {
                if (searchTask!= null && !searchTask!!.isCancelled){
                    searchTask!!.cancel(true)
                }
                searchTask = SearchTask(requireView().findViewById(R.id.viewPagerListItem),currentItem,dataHolder!!,context)
                searchTask!!.execute(text)
            }
        }
    }

    class SearchTask(val viewPager: ViewPager?, val currentItem : Int,  val dataHolder : DataHolder, val context : Context?) : AsyncTask<String, Void, HashMap<String, ArrayList<AudioData>>>() {

        override fun doInBackground(vararg params: String?): HashMap<String, ArrayList<AudioData>> {
            Logger.debug("doInBackground search")

            val result = HashMap<String, ArrayList<AudioData>>()
            when (currentItem) {
                0 -> {
                    val key = dataHolder.listMusicByName.keys
                    key.toList().forEach{
                        if (isCancelled) return result
                        val list = dataHolder.listMusicByName[it]!!.filter {
                            BaseUtil.collapseSpaces(BaseUtil.stripAccents(it.displayName!!.toLowerCase())).contains(params[0].toString())
                        }
                        if (list.isNotEmpty()) {
                            result[it] = ArrayList(list)
                        }
                    }

                }
                2 -> {
                    val key = dataHolder.listMusicByAlbum.keys
                    key.toList().forEach{
                        if (isCancelled) return result
                        val list = dataHolder.listMusicByAlbum[it]!!.filter {
                            BaseUtil.collapseSpaces(BaseUtil.stripAccents(it.album!!.toLowerCase())).contains(params[0].toString())
                        }
                        if (list.isNotEmpty()) {
                            result[it] = ArrayList(list)
                        }
                    }
                }
                3 -> {
                    val key = dataHolder.listMusicByArtist.keys
                    key.toList().forEach{
                        if (isCancelled) return result
                        val list = dataHolder.listMusicByArtist[it]!!.filter {
                            BaseUtil.collapseSpaces(BaseUtil.stripAccents(it.artist!!.toLowerCase())).contains(params[0].toString())
                        }
                        if (list.isNotEmpty()) {
                            result[it] = ArrayList(list)
                        }
                    }

                }
                4 -> {
                    val key = dataHolder.listMusicByFolder.keys
                    key.toList().forEach{
                        if (isCancelled) return result
                        val matches = BaseUtil.collapseSpaces(BaseUtil.stripAccents(File(it).name.toLowerCase())).contains(params[0].toString())
                        if (matches) {
                            result[it] = dataHolder.listMusicByFolder[it]!!
                        }
                    }
                }

            }
            return result
        }
        override fun onCancelled() {
            super.onCancelled()
            Logger.debug("onCancelled search")
        }

        override fun onPostExecute(result: HashMap<String, ArrayList<AudioData>>?) {
            super.onPostExecute(result)
            Logger.debug("onPostExecute search")
            if (result != null) {
                when (currentItem) {
                    0 -> {
                        (viewPager?.adapter as ViewPagerListItemAdapter).listView[currentItem].let {
                            (it as ListAudioView).notifyData(result,4)
                        }

                    }
                    2 -> {
                        (viewPager?.adapter as ViewPagerListItemAdapter).listView[currentItem].let {
                            (it as ListAudioView).notifyData(result,3)
                        }
                    }
                    3 -> {
                        (viewPager?.adapter as ViewPagerListItemAdapter).listView[currentItem].let {
                            (it as ListAudioView).notifyData(result,2)
                        }
                    }
                    4 -> {
                        (viewPager?.adapter as ViewPagerListItemAdapter).listView[currentItem].let {
                            (it as ListAudioView).notifyData(result,1)
                        }
                    }

                }
            }
        }

    }

    override fun onBackPopOutStack() {

    }

    override fun onBackToTopStack() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        asyn {
            listFavoriteByDate = myActivity!!.appDatabase.favoriteDao().listRecentListen()
            try {
                listFavoriteByDateArt = listFavoriteByDate!!.first {
                    (dataHolder!!.listMusicById[it.id]?.albumArt ?: "null") != "null"
                }.albumArt
            }catch (ex : Exception){

            }
        }
        asyn {
            listFavoriteByLike = myActivity!!.appDatabase.favoriteDao().listLiked()
            try {
                listFavoriteByLikeArt = listFavoriteByLike!!.first {
                    (dataHolder!!.listMusicById[it.id]?.albumArt ?: "null") != "null"
                }.albumArt
            }catch (ex : Exception){

            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (frameExt != null) {
            frameExt?.removeAllViews()
            frameExt = null
        }
        frameExt = FrameLayout(activity)
        if (viewExt == null) {
            viewExt = inflater.inflate(R.layout.fragment_list_file, container, false)
        }
        frameExt?.addView(viewExt)
        return frameExt
    }

    override fun onPlayerNext() {
        if (requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar) != null) {
            requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar).startAnimation()
            updateInformation(mService)
        }
    }

    override fun onPlayerPause() {
        if (requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar) != null) {
            requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar).endAnimation()
            updateInformation(mService)
        }
    }

    override fun onPlayerPrev() {
        if (requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar) != null) {
            requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar).startAnimation()
            updateInformation(mService)
        }
    }

    override fun onPlayerResume() {
        if (requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar) != null) {
            requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar).startAnimation()
            updateInformation(mService)
        }
    }

    override fun onStackedOver() {

    }

    override fun onStackedonTop() {

    }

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

    override fun onStop() {
        paused = true
        mHandler.removeMessages(REFRESH)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isInit){
            return
        }
        isInit = true
        if (context != null){
            initViewPagerListItem(context!!)
        }
        if (mService != null) {
            if (mService!!.isPlaying) {
                requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar).startAnimation()
            } else {
                requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar).endAnimation()
            }
        } else {
            requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar).endAnimation()
        }

        requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar).setHomeBottomBarListener(object : HomeBottomBarListener {
            override fun onSelect(index: Int) {
                if (index == 4) {
                    fragmentTransaction3(PlayerFragment.newInstance())
                } else {
                    requireView().findViewById<ViewPager>(R.id.viewPagerListItem).setCurrentItem(index, true)
                    when (index) {
                        0 -> {
                            requireView().findViewById<HomeActionbar>(R.id.fragment_list_file_actionbar).setTitle(getString(R.string.home_bottom_bar_title_library))
                        }
                        3 -> {
                            requireView().findViewById<HomeActionbar>(R.id.fragment_list_file_actionbar).setTitle(getString(R.string.home_bottom_bar_title_artist))
                        }
                        2 -> {
                            requireView().findViewById<HomeActionbar>(R.id.fragment_list_file_actionbar).setTitle(getString(R.string.home_bottom_bar_title_album))
                        }
                        1 -> {
                            requireView().findViewById<HomeActionbar>(R.id.fragment_list_file_actionbar).setTitle(getString(R.string.home_bottom_bar_title_playlist))
                        }
                        else -> {
                        }
                    }
                }

            }

        })
        requireView().findViewById<HomeActionbar>(R.id.fragment_list_file_actionbar).setHomeActionbarListener(object : HomeActionbarListener {
            override fun search(text: String?) {
                searchList(text)
            }

            override fun onClickMenu() {
                (activity as MainActivity).openDrawerLayoutMenu()
            }


        })
    }

    override fun updateInformation(mService: IMediaPlaybackService?) {
        if (mService != null && requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar) != null) {
            mDuration = mService.duration()
            if (mService.isPlaying) {
                requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar).startAnimation()
            } else {
                requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar).endAnimation()
            }
            try {
                val song = dataHolder!!.listMusicById[mService.audioId]!!
                requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar).updateThumbnail(song.albumArt)
                return
            } catch (ex: Exception) {
                try {
                    val song = dataHolder!!.listMusicById[setting!!.currentSong]!!
                    requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar).updateThumbnail(song.albumArt)
                    return
                } catch (ex: Exception) {
                }
            }
        } else if (requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar) == null) {
            return
        }

        requireView().findViewById<HomeBottomBar>(R.id.fragment_list_file_bottom_bar).endAnimation()
        mDuration = 0
    }

    companion object {
        fun newInstance(): ListFile {
            return ListFile()
        }
    }
}
class ServiceErrorClickListener(private val handler: Handler) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
