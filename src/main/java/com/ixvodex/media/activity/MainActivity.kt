package com.ixvodex.media.activity

import android.Manifest
import android.arch.persistence.room.Room
import android.content.ComponentName
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.support.v4.app.ActivityCompat
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.alnolor.base.a.PopupActivity
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.fragment.BaseFragment
import com.ixvodex.media.fragment.ListFile
import com.ixvodex.media.fragment.SettingFragment
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.service.IMediaPlaybackService
import com.ixvodex.media.service.MusicUtils
import com.ixvodex.media.setting.DataHolder
import com.ixvodex.media.setting.model.AppDatabase
import com.ixvodex.media.setting.model.EqSetting
import com.ixvodex.media.setting.model.Favorite
import com.ixvodex.media.setting.model.Playlist
import com.ixvodex.media.setting.model.Setting
import com.ixvodex.media.utils.MyFont
import com.ixvodex.media.utils.asyn
import com.ixvodex.media.utils.uiThread

class MainActivity : PopupActivity(), ServiceConnection {

    var currentFragment: Int = 0
    var ignoreBack = false
    val listFileFragment = ListFile.newInstance()
    private val onBackPressedList = arrayListOf<OnBackPressed>()
    var currentData: AudioData? = null

    var loaded = false

    lateinit var appDatabase: AppDatabase

    var onDataLoaded: ArrayList<() -> Unit> = arrayListOf<() -> Unit>();
    private var mToken: MusicUtils.ServiceToken? = null
    var mService : IMediaPlaybackService? = null

    fun keepScreenOn(on: Boolean) {
        findViewById<FrameLayout>(R.id.mainFrameHolder)?.keepScreenOn = on
    }

    override fun onBackPressed() {

        val fragment = supportFragmentManager.findFragmentById(R.id.mainFrameHolder)
        if (fragment == null) {
            finish()
            return
        }
        val baseFragment = fragment as BaseFragment
        if (baseFragment is ListFile) {
            // ListFile's entry lets the shown page go back a level first; it then sets ignoreBack
            onBackPressedList.toList().forEach { it.onBackPressed() }
            if (ignoreBack) {
                ignoreBack = false
                return
            }
            finish()
            return
        }
        // the flag only suppresses a single back press
        val ignore = ignoreBack
        ignoreBack = false
        if (!ignore) {
            showPopup(null)
            baseFragment.onBackPopOutStack()
            supportFragmentManager.popBackStackImmediate()
            val currentFragment =
                supportFragmentManager.findFragmentById(R.id.mainFrameHolder)
            if (currentFragment != null) {
                (currentFragment as BaseFragment).onBackToTopStack()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initDatabase()
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1
            )
        } else {
            asyn {
                DataHolder.getInstance().loadData(this, appDatabase)
                uiThread {
                    findViewById<ProgressBar>(R.id.activity_main2_pb).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.mainFrameHolder).visibility = View.VISIBLE
                }
                onDataLoaded.forEach {
                    it()
                }
                loaded = true

                mToken = MusicUtils.bindToService(this, this)
            }
        }
        window?.requestFeature(Window.FEATURE_ACTION_BAR)
        actionBar?.hide()
        supportActionBar?.hide()
        MyFont.load(this)
        setContentView(R.layout.activity_main2)
        if (loaded) {
            findViewById<ProgressBar>(R.id.activity_main2_pb).visibility = View.GONE
            findViewById<FrameLayout>(R.id.mainFrameHolder).visibility = View.VISIBLE
        }

    }

    fun openDrawerLayoutMenu() {
        if (findViewById<DrawerLayout>(R.id.activity_main2_drawer_layout).isDrawerOpen(Gravity.LEFT)) {
            findViewById<DrawerLayout>(R.id.activity_main2_drawer_layout).closeDrawer(Gravity.LEFT)
        } else {
            findViewById<DrawerLayout>(R.id.activity_main2_drawer_layout).openDrawer(Gravity.LEFT)
        }
    }

    override fun onDestroy() {
        MusicUtils.unbindFromService(mToken)
        mService = null
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                asyn {
                    DataHolder.getInstance().loadData(this,appDatabase)
                    uiThread {
                        findViewById<ProgressBar>(R.id.activity_main2_pb).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.mainFrameHolder).visibility = View.VISIBLE
                    }

                    onDataLoaded.forEach {
                        it()
                    }
                    loaded = true

                    mToken = MusicUtils.bindToService(this, this)
                }
            } else {
                // once the user chose never to be asked again, a new request is refused at once
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(
                        this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1
                    )
                }
                return
            }
            2 ->{
                var isGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                cameraRequestCallback?.let {
                    it.invoke(isGranted)
                }
            }
            else -> return
        }
    }

    var cameraRequestCallback :((Boolean)->Any?)? = null
    fun checkCameraPermission(callback:((Boolean)->Any?)){
        cameraRequestCallback = callback
        callback.invoke(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
    }

    fun addOnBackPressed(onBackPressed: OnBackPressed) {
        onBackPressedList.add(onBackPressed)
    }

    fun removeOnBackPressed(onBackPressed: OnBackPressed) {
        onBackPressedList.remove(onBackPressed)
    }



    fun initDatabase(){
        appDatabase= Room.databaseBuilder(
            applicationContext,
            AppDatabase::class.java, "database"
        ).build()

        asyn {

            Setting.getInstance(appDatabase.settingDao())
            EqSetting.getInstance(appDatabase.eqSettingDao())
        }
    }

    interface OnBackPressed {
        fun onBackPressed()
    }

    override fun onServiceConnected(name: ComponentName, obj: IBinder) {
        mService = IMediaPlaybackService.Stub.asInterface(obj)
        listFileFragment.mService = mService
        val setting = Setting.getInstance(appDatabase.settingDao())
        findViewById<FrameLayout>(R.id.mainFrameHolder).keepScreenOn = setting.alwaysScreenOn
        if (setting.eqEnable) {
            val settingEQ =
                EqSetting.getInstance(appDatabase.eqSettingDao()).first { it.id == setting.eqPreset }
            mService!!.updateEQ(
                settingEQ.eq60,
                settingEQ.eq150,
                settingEQ.eq400,
                settingEQ.eq1k,
                settingEQ.eq3k,
                settingEQ.eq8k,
                settingEQ.eq16k
            )
        }else{
            mService!!.updateEQ(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0)
        }
        if(setting.reserveField1 == 1){
            mService!!.updateTreble(18000.0,
                Setting.getInstance(null).trebleGain.toDouble())
            mService!!.updateBass(100.0, Setting.getInstance(null).bassGain.toDouble())
        }else{
            mService!!.updateBass(0.00, 0.00)
            mService!!.updateTreble(0.00, 0.00)
        }
        uiThread {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.mainFrameHolder, listFileFragment)
            currentFragment++
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
            supportFragmentManager.beginTransaction()
                .replace(R.id.drawerSettingHolder, SettingFragment.newInstance()).commit()
        }
        mService!!.audioId
        // restore the last played song and its queue when nothing is playing
        if(mService!!.audioId == -1L && setting.currentSong != -1L){
            val dataHolder = DataHolder.getInstance()
            val data = dataHolder.listMusicById[setting.currentSong]
            if(data != null){
                var ls:LongArray? = null
                if(setting.currentFolderType == 0L ){

                    try {
                        if(setting.currentFolderName.equals("\$\$\$")){
                            ls = Favorite.likedTracks.map {
                                it.id
                            }.toLongArray()
                        }else{
                            ls = Playlist.getInstance(null).first { it.id == setting!!.currentFolderName.toLong()
                            }.listId().toLongArray()
                        }
                    }catch (e:Exception){}
                }else if(setting.currentFolderType == 1L){
                    ls = dataHolder.listMusicByFolder.get(setting.currentFolderName)?.map {
                        it.id
                    }?.toLongArray()
                }else if(setting.currentFolderType == 2L){
                    ls = dataHolder.listMusicByArtist.get(setting.currentFolderName)?.map {
                        it.id
                    }?.toLongArray()
                }else if(setting.currentFolderType == 3L){
                    ls = dataHolder.listMusicByAlbum.get(setting.currentFolderName)?.map {
                        it.id
                    }?.toLongArray()
                }else if(setting.currentFolderType == 4L){
                    ls = dataHolder.listMusicAllSorted!!.map { it.id }.toLongArray()
                }
                if(ls != null && ls.isNotEmpty()){
                    var pos = -1
                    try {
                        pos = ls.indexOf(data.id)
                    }catch (e:Exception){}
                    if(pos == -1){
                        setting.setCurrentSong(dataHolder.listMusicById[ls[0]]!!.id)
                        mService!!.enqueueNoAction(ls, 0)
                    }else{
                        mService!!.enqueueNoAction(ls, pos)

                    }
                }else{
                    mService!!.enqueueNoAction(longArrayOf(data.id), 0)
                    setting.setCurrentFolderName("")
                    setting.setCurrentFolderType(-1)
                }
            }


        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        finish()
    }
}
