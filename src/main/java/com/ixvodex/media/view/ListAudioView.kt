/*
 * Shows an audio library in the single RecyclerView listAudioFile, swapping its adapter and layout
 * manager by mode. setFileList picks the mode: type 4 flattens every group of the map into one
 * sorted track list with a per-track action popup, and any other type shows one sorted row per map
 * key that opens a ListMusicFragment. notifyData refills the same backing lists and notifies
 * whichever adapter is attached, so it depends on an earlier setFileList with a matching type.
 * Folder browsing uses currentState 0 for the folder grid and 1 for the files of currentFolder,
 * and onClickBack and setSelect move between them. Track taps go to every listener in
 * onClickFileList.
 */
package com.ixvodex.media.view

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.alnolor.base.BaseApplication
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.activity.MainActivity
import com.ixvodex.media.adapter.ListAudioView234Adapter
import com.ixvodex.media.adapter.ListAudioView234AdapterListener
import com.ixvodex.media.adapter.ListAudioViewLibraryAdapter
import com.ixvodex.media.adapter.ListAudioViewLibraryAdapterListener
import com.ixvodex.media.entity.ItemHome234
import com.ixvodex.media.fragment.BaseFragment
import com.ixvodex.media.fragment.ListMusicFragment
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.setting.model.AppDatabase
import com.ixvodex.media.setting.model.Playlist
import com.ixvodex.media.utils.HomeListItemDecoration
import com.ixvodex.media.utils.asyn
import com.ixvodex.media.utils.asynWait
import com.ixvodex.media.utils.uiThread
import java.io.File

/**
 * Relies on fields it does not declare (listFiles, type, currentState, currentFolder, view and
 * onClickFileList), which the methods here read and write.
 */
class ListAudioView : FolderView {

    /**
     * Taken from the MainActivity in init; the popup reads the favorites string through it.
     */
    var appDatabase: AppDatabase? = null
    /**
     * Set in init from the application context; its baseTypeface supplies the popup's fonts.
     */
    var baseApplication: BaseApplication? = null
    private lateinit var listAudio234Adapter: ListAudioView234Adapter
    /**
     * Null until the flat list is first built; the delete confirmation notifies it after removing
     * a track.
     */
    var listAudioLibraryAdapter: ListAudioViewLibraryAdapter? = null

    /**
     * Replaced on every more-button tap; PlaylistAddTask reaches it through this view to dismiss
     * the latest popup.
     */
    var popupWindow: PopupWindow? = null
    /**
     * Backing rows for grouped mode, with listAudio holding the flat mode's tracks; notifyData
     * clears and refills these same list objects instead of building new adapters.
     */
    private val listAudioHome234 = arrayListOf<ItemHome234>()
    val listAudio = arrayListOf<AudioData>()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Merges every group's tracks into listAudio, dropping the keys, then sorts them and builds
     * the flat adapter. For example, {"a": [x, y], "b": [z]} gives three tracks in
     * ListAudioComparator order, and an empty map gives an empty list with no sort.
     */
    private fun createListAudioFileAll(context: Context, listData: HashMap<String, ArrayList<AudioData>>) {
        listAudio.clear()
        listData.forEach { (_, value) ->
            value.forEach {
                listAudio.add(it)
            }
        }
        if (listAudio.size > 1) {
            listAudio.sortWith(ListAudioComparator())
        }

        listAudioLibraryAdapter = ListAudioViewLibraryAdapter(context, listAudio, object : ListAudioViewLibraryAdapterListener {
            override fun onClick(data: AudioData?) {
                    onClickFileList.forEach {
                        // The flat list has no current folder, so each listener receives an empty
                        // folder string.
                        it.onClick(data!!, type,"")
                    }
            }

            // Builds a fresh full-screen popup for the tapped track on each tap; the heart icon is
            // set later by the favorites lookup, so the name and listeners are filled in without
            // waiting.
            override fun onClickMore(data: AudioData?) {
                //POP UP
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val customView = inflater.inflate(R.layout.view_popup_list_library, null)
                val tvName = customView.findViewById(R.id.view_popup_list_library_tvName) as TextView
                tvName.typeface = baseApplication!!.baseTypeface.medium

                val tvLoveTitle = customView.findViewById(R.id.view_popup_list_library_love_tv) as TextView
                tvLoveTitle.typeface = baseApplication!!.baseTypeface.regular

                val tvAddTitle = customView.findViewById(R.id.view_popup_list_library_add_tv) as TextView
                tvAddTitle.typeface = baseApplication!!.baseTypeface.regular

                val tvShareTitle = customView.findViewById(R.id.view_popup_list_library_share_tv) as TextView
                tvShareTitle.typeface = baseApplication!!.baseTypeface.regular

                // Favorites are one string of track ids joined by a separator, and the heart is
                // filled when this track's id is among the split parts. For example, a string
                // holding ids 12 and 40 with data.id 40 gives a filled heart, while a null or
                // empty string, or no match, gives the outline heart.
                asynWait {
                    val listFavorite = appDatabase?.playlistDao()?.getListFavorite()
                    if (listFavorite == null || listFavorite == "") {

                    } else {
                        if (listFavorite.split("¥¥").contains(data?.id.toString())) {
                            uiThread {
                                customView.findViewById<ImageView>(R.id.view_popup_list_library_love_iv).setImageResource(R.drawable.ic_favorite_black_48dp)
                            }
                            // Leaving the block here keeps the outline-heart update below from
                            // overwriting the filled one.
                            return@asynWait
                        }
                    }

                    uiThread {
                        customView.findViewById<ImageView>(R.id.view_popup_list_library_love_iv).setImageResource(R.drawable.ic_favorite_border_black_48dp)
                    }
                }
                customView.findViewById<TextView>(R.id.view_popup_list_library_tvName).text = data?.displayName

                customView.findViewById<RelativeLayout>(R.id.view_popup_list_library_rlAll).setOnClickListener(RootClickListener(this@ListAudioView))

                customView.findViewById<LinearLayout>(R.id.view_popup_list_library_add).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (data == null) {
                            return
                        }
                        val dialog = AlertDialog.Builder(context)
                        dialog.setTitle(context.getString(R.string.list_audio_library_popup_add_playlist))

                        val items: List<Playlist> = Playlist.getInstance(null)

                        // ArrayAdapter shows each Playlist by its toString() text.
                        val arrayAdapter = ArrayAdapter<Playlist>(context, R.layout.select_dialog_item_material, items)
                        // The listener gets the track and this view; PlaylistAddTask later reads
                        // the track id from it and dismisses popupWindow through it.
                        dialog.setAdapter(arrayAdapter, PlaylistSelectListener(data, this@ListAudioView))
                        dialog.setCancelable(true)
                        dialog.show()
                    }
                })

                customView.findViewById<LinearLayout>(R.id.view_popup_list_library_love).setOnClickListener(LoveClickListener(data, this@ListAudioView, customView))
                customView.findViewById<LinearLayout>(R.id.view_popup_list_library_share).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        Toast.makeText(context, context.getString(R.string.list_audio_library_popup_share_msg), Toast.LENGTH_SHORT).show()
                    }

                })

                customView.findViewById<TextView>(R.id.view_popup_list_library_tvClose).setOnClickListener(CloseClickListener(this@ListAudioView))
                customView.findViewById<LinearLayout>(R.id.view_popup_list_library_delete).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (data == null) {
                            return
                        }
                        val dialog = AlertDialog.Builder(context)
                        dialog.setTitle(context.getString(R.string.delete_dialog_confirm_title))
                        dialog.setMessage(context.getString(R.string.delete_dialog_confirm_msg))
                        dialog.setNegativeButton("No", NoDialogListener)
                        // Confirming removes the MediaStore row for the track id, then the file on
                        // disk, then the track from listAudio, and refreshes the flat adapter.
                        dialog.setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, _ ->
                            val uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, data.id)
                            context.contentResolver.delete(
                                    uri, null, null)
                            val f = File(data.data)
                            // Deleting the canonical path removes the real file when the stored
                            // path is a symbolic link; the second check then removes the link
                            // itself if it still exists.
                            if (f.exists())
                                f.canonicalFile.delete()

                            if (f.exists()) {
                                f.delete()
                            }
                            listAudio.remove(data)
                            listAudioLibraryAdapter?.notifyDataSetChanged()


                        })
                        // Not cancelable, so only Yes or No closes the dialog.
                        dialog.setCancelable(false)
                        dialog.show()

                        // The popup closes as soon as the dialog appears, before the user answers.
                        popupWindow?.dismiss()
                    }

                })

                // The popup fills the parent and is centered in the list's window, with
                // listAudioFile as the anchor for showAtLocation.
                popupWindow = PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                popupWindow?.animationStyle = R.style.PopupWindowAnimation
                popupWindow?.showAtLocation(findViewById<View>(R.id.listAudioFile), Gravity.CENTER, 0, 0)
            }

        })
        // The layout manager is set on every call, since createListAudioFolder may have left a
        // three-column grid on the same list.
        findViewById<RecyclerView>(R.id.listAudioFile).layoutManager = LinearLayoutManager(context)
        // one decoration, however often setFileList runs
        if (findViewById<RecyclerView>(R.id.listAudioFile).itemDecorationCount == 0) {
            findViewById<RecyclerView>(R.id.listAudioFile).addItemDecoration(HomeListItemDecoration(context))
        }
        findViewById<RecyclerView>(R.id.listAudioFile).adapter = listAudioLibraryAdapter
        findViewById<RecyclerView>(R.id.listAudioFile).adapter!!.notifyDataSetChanged()
    }

    /**
     * Builds one ItemHome234 per map key, with the key as name and its tracks as list, sorts the
     * rows by AlbumComparator for this type and shows them. For example, {"Jazz": [c], "Rock": [a,
     * b]} gives two rows, and tapping one opens a ListMusicFragment for that key.
     */
    fun createListAudio234(listFiles: HashMap<String, ArrayList<AudioData>>, type: Int) {
        listAudioHome234.clear()
        listFiles.forEach { (key, value) ->

            val home = ItemHome234()
            home.name = key
            home.list = value
            listAudioHome234.add(home)
        }

        if (listAudioHome234.size > 1) {
            listAudioHome234.sortWith(AlbumComparator(type))
        }
        listAudio234Adapter = ListAudioView234Adapter(context, listAudioHome234, type, object : ListAudioView234AdapterListener {
            override fun onClick(home: ItemHome234) {
                val fragment = ListMusicFragment.newInstance(type, home.name!!)
                onClickFileList.forEach {
                    // The new fragment gets the same click listeners, so track taps inside it
                    // reach the same receivers as taps here.
                    fragment.addOnClickFile(it)
                }
                // context must be a MainActivity; init already casts it the same way.
                fragmentTransaction3(context as MainActivity, fragment)
            }
        })

        findViewById<RecyclerView>(R.id.listAudioFile).layoutManager = LinearLayoutManager(context)
        // one decoration, however often setFileList runs
        if (findViewById<RecyclerView>(R.id.listAudioFile).itemDecorationCount == 0) {
            findViewById<RecyclerView>(R.id.listAudioFile).addItemDecoration(HomeListItemDecoration(context))
        }
        findViewById<RecyclerView>(R.id.listAudioFile).adapter = listAudio234Adapter
        findViewById<RecyclerView>(R.id.listAudioFile).adapter!!.notifyDataSetChanged()
    }

    /**
     * Shows the tracks of one folder; each row view id handled below with a body forwards the
     * track and currentFolder to every click listener.
     */
    fun createListAudioFile(context: Context, listData: ArrayList<AudioData>) {

        val adapter = ListAudioFileAdapter(view.findViewById<RecyclerView>(R.id.listAudioFile), context, listData, type, currentFolder!!)

        adapter.onItemClickListener.add { view: View, data: AudioData ->
            when (view.id) {
                R.id.audioImage -> {
                    onClickFileList.forEach {
                        it.onClick(data, type, currentFolder!!)
                    }
                }

                R.id.btnFileOption -> {


                }
                R.id.fileName -> {
                    onClickFileList.forEach {
                        it.onClick(data, type, currentFolder!!)
                    }
                }

                R.id.fileSize -> {
                    onClickFileList.forEach {
                        it.onClick(data, type, currentFolder!!)
                    }
                }

                R.id.fileType -> {
                    onClickFileList.forEach {
                        it.onClick(data, type, currentFolder!!)
                    }
                }

                R.id.guideline -> {
                    onClickFileList.forEach {
                        it.onClick(data, type, currentFolder!!)
                    }
                }

                R.id.linearLayoutMusicFile -> {
                    onClickFileList.forEach {
                        it.onClick(data, type, currentFolder!!)
                    }
                }

            }
        }
        view.findViewById<RecyclerView>(R.id.listAudioFile).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.listAudioFile).adapter = adapter
    }

    fun createListAudioFolder(context: Context, listData: List<Pair<String, Int>>, type: Int) {

        val adapter = ListAudioFolderAdapter(view.findViewById<RecyclerView>(R.id.listAudioFile), context, listData, type)

        // Each tap opens a ListMusicFragment for the folder path and passes on the click
        // listeners.
        adapter.onItemClickListener.add { _: View, folder: Pair<String, Int> ->
            val fragment = ListMusicFragment.newInstance(type, folder.first)
            onClickFileList.forEach { fragment.addOnClickFile(it) }
            fragmentTransaction3(context as MainActivity, fragment)
        }

        view.findViewById<RecyclerView>(R.id.listAudioFile).layoutManager = GridLayoutManager(context, 3)
        view.findViewById<RecyclerView>(R.id.listAudioFile).adapter = adapter
    }

    /**
     * Replaces the fragment in mainFrameHolder with nextFragment on the back stack. The current
     * fragment must be a BaseFragment, or the cast throws. It is told onStackedOver before the
     * swap, and nextFragment gets the activity's mService and is told onStackedonTop after.
     */
    @SuppressLint("RestrictedApi")
    fun fragmentTransaction3(activity: MainActivity, nextFragment: BaseFragment) {
        val frag = activity.supportFragmentManager.findFragmentById(R.id.mainFrameHolder) as BaseFragment
        nextFragment.mService = activity.mService
        val transaction = activity.supportFragmentManager.beginTransaction()
        frag.onStackedOver()


        // Enter and exit animations for the forward step, then the pair used when the back stack
        // pops.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right) //set your transitions
        transaction.replace(R.id.mainFrameHolder, nextFragment)


        // Back pops this transaction and restores the previous fragment.
        transaction.addToBackStack(null)
        transaction.commit()
        // Runs the commit at once, so nextFragment is attached before onStackedonTop is called.
        activity.supportFragmentManager.executePendingTransactions()
        nextFragment.onStackedonTop()
    }

    /**
     * Returns 1 when it handled back by leaving a folder's file list for the folder grid, and 0 in
     * any other state so the caller handles back itself.
     */
    override fun onClickBack(): Int {

        // From state 1, rebuilds the folder grid from listFiles. Keys sort case-insensitively, by
        // file name alone when type is 1 and by the whole key otherwise; for example, with type 1
        // "/x/beta" comes before "/a/gamma".
        if (currentState == 1) {
            // Back to folder

                val sortedFolders = listFiles!!.keys.sortedWith(Comparator { lhs: String, rhs: String ->
                    compareValues(if (type == 1) File(lhs).name.toLowerCase() else lhs.toLowerCase(), if (type == 1) File(rhs).name.toLowerCase() else rhs.toLowerCase())
                })

                // Each folder is paired with its track count for the grid.
                val folders = sortedFolders.map {
                    val size = listFiles!![it]!!.size
                    Pair(it, size)
                }

                createListAudioFolder(context, folders, type)

            currentState = 0
            currentFolder = null
            return 1
        }

        return 0
    }


    /**
     * Opens a folder's file list and enters state 1; a key not in listFiles is ignored and the
     * state stays as it was.
     */
    override fun setSelect(folder: String) {
            if (listFiles!![folder] != null) {
                createListAudioFile(context, listFiles!![folder]!!)
                currentState = 1
                currentFolder = folder
            }
    }

    /**
     * Called from every constructor. It inflates list_audio_file into this view and uses the
     * activity's database.
     */
    protected fun init(context: Context) {
        // Both casts need a BaseApplication as the application and a MainActivity as the context,
        // or construction throws.
        baseApplication = context.applicationContext as BaseApplication
        appDatabase = (context as MainActivity).appDatabase


        val li = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot true, inflate returns the root, so view refers to this layout itself.
        view = li.inflate(R.layout.list_audio_file, this, true)
        asyn {
            context.appDatabase.favoriteDao().listRecentListen()
        }
    }

    /**
     * Stores the map and type and resets to state 0; type 4 builds the flat track list and any
     * other value builds the grouped rows.
     */
    fun setFileList(listFiles: HashMap<String, ArrayList<AudioData>>, type: Int) {
        this.listFiles = listFiles
        currentState = 0
        this.type = type
        if (type == 4) {
            createListAudioFileAll(context, listFiles)
        } else {
            createListAudio234(listFiles, type)
        }
    }

    /**
     * Refreshes the data without new adapters. The type 4 path fills only listAudio and the other
     * path only listAudioHome234, so the type should match the last setFileList call.
     */
    fun notifyData(listFiles: HashMap<String, ArrayList<AudioData>>, type: Int) {
        this.listFiles = listFiles
        currentState = 0
        this.type = type
        if (type == 4) {
            listAudio.clear()
            listFiles.forEach { (_, value) ->
                value.forEach {
                    listAudio.add(it)
                }
            }
            if (listAudio.size > 1) {
                listAudio.sortWith(ListAudioComparator())
            }
        } else {
            listAudioHome234.clear()
            listFiles.forEach { (key, value) ->
                val home = ItemHome234()
                home.name = key
                home.list = value
                listAudioHome234.add(home)
            }

            if (listAudioHome234.size > 1) {
                listAudioHome234.sortWith(AlbumComparator(type))
            }
        }

        // Throws if no adapter has been attached yet, so setFileList must run first.
        findViewById<RecyclerView>(R.id.listAudioFile).adapter!!.notifyDataSetChanged()
    }

}
