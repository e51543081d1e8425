/*
 * Base class for fragments hosted by MainActivity: it shares the playback service, settings and
 * current track with the activity, and passes five local playback broadcasts to open hooks. It
 * also swaps fragments in the R.id.mainFrameHolder container, using either fade and shared-element
 * transitions or slide animations. Each transaction method copies this fragment's mService to the
 * next fragment before the replace, so the setter stores it and calls updateInformation there too.
 * Receivers are registered in onCreate through initServerListener and removed in onDestroy. The
 * transition variants report their progress to a caller callback using the int codes declared near
 * the end of the class.
 */
package com.ixvodex.media.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.transition.Fade
import android.transition.Transition
import android.transition.TransitionInflater
import android.transition.TransitionSet

import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.activity.MainActivity
import com.ixvodex.media.service.IMediaPlaybackService
import com.ixvodex.media.service.MediaPlaybackService
import com.ixvodex.media.setting.DataHolder
import com.ixvodex.media.setting.model.Setting
import com.ixvodex.media.utils.asyn

/**
 * Subclasses must be hosted by MainActivity, because onCreate and onResume cast activity to it and
 * throw otherwise.
 */
abstract class BaseFragment : Fragment() {
    /**
     * Filled in onCreate and onResume; setting is also filled lazily by the mService setter when
     * the fragment is attached.
     */
    var dataHolder: DataHolder? = null
    var myActivity: MainActivity? = null
    var setting: Setting? = null

    /**
     * On Lollipop and up this builds a fade, move, fade sequence. With FADE 100 and MOVE 300 ms,
     * the old fragment fades out over 0 to 100 ms, shared elements move over 100 to 400 ms, and
     * the new fragment fades in over 400 to 500 ms. Popping uses the return fade and the 400 ms
     * delayed reenter fade.
     */
    fun fragmentTransaction1(nextFragment: BaseFragment, callback: (Int, FragmentTransaction, BaseFragment, BaseFragment) -> Unit) {
        nextFragment.mService = mService
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The fragment currently in mainFrameHolder must be a BaseFragment; a null or any
            // other fragment makes this cast throw.
            val previousFragment = (activity?.supportFragmentManager?.findFragmentById(R.id.mainFrameHolder)) as BaseFragment
            // Define transaction
            val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()

            // Exit fade on the old fragment; when it starts, the callback receives
            // EXIT_TRANSITION_START.
            val exitFade = Fade()
            exitFade.duration = FADE_DEFAULT_TIME
            previousFragment.exitTransition = exitFade
            exitFade.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {}

                override fun onTransitionResume(transition: Transition) {}

                override fun onTransitionPause(transition: Transition) {}

                override fun onTransitionCancel(transition: Transition) {}

                override fun onTransitionStart(transition: Transition) {
                    if (fragmentTransaction != null) {
                        callback.invoke(EXIT_TRANSITION_START, fragmentTransaction, previousFragment, nextFragment)
                    }
                }
            })

            // Return fade plays on the new fragment when it is popped off the back stack; its
            // start reports RETURN_TRANSITION_START.
            val returnFade = Fade()
            returnFade.duration = FADE_DEFAULT_TIME
            nextFragment.returnTransition = returnFade
            returnFade.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {

                }

                override fun onTransitionResume(transition: Transition) {

                }

                override fun onTransitionPause(transition: Transition) {

                }

                override fun onTransitionCancel(transition: Transition) {

                }

                override fun onTransitionStart(transition: Transition) {
                    if (fragmentTransaction != null) {
                        callback.invoke(RETURN_TRANSITION_START, fragmentTransaction, previousFragment, nextFragment)
                    }
                }
            })

            // The move transition from R.transition.move drives the shared elements both ways,
            // delayed by one fade so it begins only after the exit fade has finished.
            val transitionSet = TransitionSet()
            transitionSet.addTransition(TransitionInflater.from(activity).inflateTransition(R.transition.move))
            transitionSet.duration = MOVE_DEFAULT_TIME
            transitionSet.startDelay = FADE_DEFAULT_TIME
            nextFragment.sharedElementEnterTransition = transitionSet
            previousFragment.sharedElementReturnTransition = transitionSet

            // A 400 ms delay waits for the 100 ms exit fade and the 300 ms move to end before the
            // new fragment appears.
            val enterFade = Fade()
            enterFade.startDelay = MOVE_DEFAULT_TIME + FADE_DEFAULT_TIME
            enterFade.duration = FADE_DEFAULT_TIME
            nextFragment.enterTransition = enterFade
            enterFade.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {
                    if (fragmentTransaction != null) {
                        callback.invoke(ENTER_TRANSITION_END, fragmentTransaction, previousFragment, nextFragment)
                        // isTransition starts as true and is cleared only after
                        // ENTER_TRANSITION_END has been reported.
                        nextFragment.isTransition = false
                    }
                }

                override fun onTransitionResume(transition: Transition) {}

                override fun onTransitionPause(transition: Transition) {}

                override fun onTransitionCancel(transition: Transition) {}

                override fun onTransitionStart(transition: Transition) {}
            })

            // Mirror of the enter fade for back navigation: the old fragment fades back in after
            // the same 400 ms delay.
            val reenterFade = Fade()
            reenterFade.startDelay = MOVE_DEFAULT_TIME + FADE_DEFAULT_TIME
            reenterFade.duration = FADE_DEFAULT_TIME
            previousFragment.reenterTransition = reenterFade
            reenterFade.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {
                    if (fragmentTransaction != null) {
                        callback.invoke(REENTER_TRANSITION_END, fragmentTransaction, previousFragment, nextFragment)
                        previousFragment.isTransition = false
                    }
                }

                override fun onTransitionResume(transition: Transition) {}

                override fun onTransitionPause(transition: Transition) {}

                override fun onTransitionCancel(transition: Transition) {}

                override fun onTransitionStart(transition: Transition) {}
            })

            // The callback gets the transaction before replace and commit, because shared elements
            // can only be added (for example with addSharedElement) while it is still open; the
            // code sent is ADD_SHARE_OBJECT, 100.
            callback.invoke(ADD_SHARE_OBJECT, fragmentTransaction!!, previousFragment, nextFragment)

            // Define Frame Holder
            fragmentTransaction.replace(R.id.mainFrameHolder, nextFragment)

            // Define name of transaction stand in back stack
            fragmentTransaction.addToBackStack(null)

            // Transaction
            fragmentTransaction.commitAllowingStateLoss()
        } else {
            // Below Lollipop the slide animation path runs instead and the callback receives no
            // codes.
            fragmentTransaction3(nextFragment, callback)
        }
    }

    /**
     * KitKat-and-up variant with fades only: it adds no shared-element transition and never sends
     * ADD_SHARE_OBJECT, but reports the other four codes the same way.
     */
    fun fragmentTransaction2(nextFragment: BaseFragment, callback: (Int, FragmentTransaction, BaseFragment, BaseFragment) -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val previousFragment = (activity?.supportFragmentManager?.findFragmentById(R.id.mainFrameHolder)) as BaseFragment
            nextFragment.mService = mService
            // Define transaction
            val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()

            val exitFade = Fade()
            exitFade.duration = FADE_DEFAULT_TIME
            previousFragment.exitTransition = exitFade
            exitFade.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {}

                override fun onTransitionResume(transition: Transition) {}

                override fun onTransitionPause(transition: Transition) {}

                override fun onTransitionCancel(transition: Transition) {}

                override fun onTransitionStart(transition: Transition) {
                    if (fragmentTransaction != null) {
                        callback.invoke(EXIT_TRANSITION_START, fragmentTransaction, previousFragment, nextFragment)
                    }
                }
            })

            val returnFade = Fade()
            returnFade.duration = FADE_DEFAULT_TIME
            nextFragment.returnTransition = returnFade
            returnFade.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {

                }

                override fun onTransitionResume(transition: Transition) {

                }

                override fun onTransitionPause(transition: Transition) {

                }

                override fun onTransitionCancel(transition: Transition) {

                }

                override fun onTransitionStart(transition: Transition) {
                    if (fragmentTransaction != null) {
                        callback.invoke(RETURN_TRANSITION_START, fragmentTransaction, previousFragment, nextFragment)
                    }
                }
            })

            val enterFade = Fade()
            enterFade.startDelay = MOVE_DEFAULT_TIME + FADE_DEFAULT_TIME
            enterFade.duration = FADE_DEFAULT_TIME
            nextFragment.enterTransition = enterFade
            enterFade.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {
                    if (fragmentTransaction != null) {
                        callback.invoke(ENTER_TRANSITION_END, fragmentTransaction, previousFragment, nextFragment)
                        nextFragment.isTransition = false
                    }
                }

                override fun onTransitionResume(transition: Transition) {}

                override fun onTransitionPause(transition: Transition) {}

                override fun onTransitionCancel(transition: Transition) {}

                override fun onTransitionStart(transition: Transition) {}
            })

            val reenterFade = Fade()
            reenterFade.startDelay = MOVE_DEFAULT_TIME + FADE_DEFAULT_TIME
            reenterFade.duration = FADE_DEFAULT_TIME
            previousFragment.reenterTransition = reenterFade
            reenterFade.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {
                    if (fragmentTransaction != null) {
                        callback.invoke(REENTER_TRANSITION_END, fragmentTransaction, previousFragment, nextFragment)
                        previousFragment.isTransition = false
                    }
                }

                override fun onTransitionResume(transition: Transition) {}

                override fun onTransitionPause(transition: Transition) {}

                override fun onTransitionCancel(transition: Transition) {}

                override fun onTransitionStart(transition: Transition) {}
            })

            // These lines retime the enter fade to start at 100 ms, right after the exit fade.
            // They also make that same Fade, with its ENTER_TRANSITION_END listener, the old
            // fragment's reenter transition, replacing reenterFade.
            enterFade.startDelay = FADE_DEFAULT_TIME
            enterFade.duration = FADE_DEFAULT_TIME
            nextFragment.enterTransition = enterFade
            previousFragment.reenterTransition = enterFade

            // Define Frame Holder
            fragmentTransaction!!.replace(R.id.mainFrameHolder, nextFragment)

            // Define name of transaction stand in back stack
            fragmentTransaction.addToBackStack(null)

            // Transaction
            fragmentTransaction.commitAllowingStateLoss()
        } else {
            // Before KitKat the slide animation path runs and the callback receives no codes.
            fragmentTransaction3(nextFragment, callback)
        }
    }

    /**
     * Slide variant: onStackedOver runs on the old fragment before the transaction, and
     * onStackedonTop runs on the new one right after commit. commit only schedules the replace, so
     * at that call the new fragment may not be attached yet or have a view.
     */
    fun fragmentTransaction3(nextFragment: BaseFragment) {
        val previousFragment = (activity?.supportFragmentManager?.findFragmentById(R.id.mainFrameHolder)) as BaseFragment
        nextFragment.mService = mService
        // Define transaction
        val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()

        previousFragment.onStackedOver()

        // The setCustomAnimations order is enter, exit, pop enter, pop exit: the new fragment
        // slides in from the right while the old one leaves to the left, and back navigation
        // mirrors this.
        fragmentTransaction?.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
        // Define Frame Holder
        fragmentTransaction!!.replace(R.id.mainFrameHolder, nextFragment)

        // Define name of transaction stand in back stack
        fragmentTransaction.addToBackStack(null)

        // Transaction
        fragmentTransaction.commit()

        nextFragment.onStackedonTop()
    }

    /**
     * Same steps as the one-argument form; the callback parameter lets the transition variants
     * fall back here, but it is never invoked.
     */
    fun fragmentTransaction3(nextFragment: BaseFragment, callback: (Int, FragmentTransaction, BaseFragment, BaseFragment) -> Unit) {
        val previousFragment = (activity?.supportFragmentManager?.findFragmentById(R.id.mainFrameHolder)) as BaseFragment
        nextFragment.mService = mService
        // Define transaction
        val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()

        previousFragment.onStackedOver()

        fragmentTransaction?.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
        // Define Frame Holder
        fragmentTransaction!!.replace(R.id.mainFrameHolder, nextFragment)

        // Define name of transaction stand in back stack
        fragmentTransaction.addToBackStack(null)

        // Transaction
        fragmentTransaction.commit()

        nextFragment.onStackedonTop()
    }

    /**
     * Pushes the next fragment up over a fading one and reverses this on pop; unlike the slide
     * variants it calls neither onStackedOver nor onStackedonTop.
     */
    fun fragmentTransaction5(nextFragment: BaseFragment) {
        val previousFragment = (activity?.supportFragmentManager?.findFragmentById(R.id.mainFrameHolder)) as BaseFragment
        nextFragment.mService = mService
        // Define transaction
        val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()

        fragmentTransaction?.setCustomAnimations(R.anim.push_up_in, R.anim.fade_out, R.anim.fade_in, R.anim.push_down_out)
        // Define Frame Holder
        fragmentTransaction!!.replace(R.id.mainFrameHolder, nextFragment)

        // Define name of transaction stand in back stack
        fragmentTransaction.addToBackStack(null)

        // Transaction
        fragmentTransaction.commit()
    }

    /**
     * Hook run on the fragment that fragmentTransaction3 is about to cover; the default does
     * nothing.
     */
    open fun onStackedOver() {

    }

    /**
     * Hook run on the newly pushed fragment right after fragmentTransaction3 commits; the default
     * does nothing.
     */
    open fun onStackedonTop() {

    }

    /**
     * Registered for PLAY_ACTION. It calls the subclass hook first, then, if the service reports
     * playing and a non-negative audioId, looks that id up in DataHolder and stores the result as
     * the activity's current track.
     */
    val onPlayerResume: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            this@BaseFragment.onPlayerResume()
            // Any exception from the service calls or the lookup is caught and dropped, so a
            // failure here leaves currentData unchanged and the hook has already run.
            try {
                if(mService != null) {
                    // Reading the property into a local once lets the single !! below also cover
                    // the later audioId reads.
                    val mService = mService
                    if (mService!!.isPlaying) {
                        if (mService.audioId >= 0) {
                            myActivity!!.currentData = DataHolder.instance.listMusicById[mService.audioId]
                        }
                    }
                }
            } catch (ex: Exception) {

            }
        }
    }

    open fun onPlayerResume() {

    }

    /**
     * This receiver and the three below only forward the PAUSE, NEXT, PREVIOUS and NEW_PLAY
     * broadcasts to open hooks whose defaults do nothing.
     */
    val onPlayerPause: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            this@BaseFragment.onPlayerPause()
        }
    }

    open fun onPlayerPause() {

    }

    val onPlayerNext: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            this@BaseFragment.onPlayerNext()
        }
    }

    open fun onPlayerNext() {

    }

    val onPlayerPrev: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            this@BaseFragment.onPlayerPrev()
        }
    }

    open fun onPlayerPrev() {

    }

    val onNewPlay: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            this@BaseFragment.onNewPlay()
        }
    }

    open fun onNewPlay() {

    }

    /**
     * Each assignment stores the service. If the fragment is attached, it also fills myActivity
     * and setting when they are missing, and for an audioId of 0 or more pushes that track into
     * the activity. updateInformation then runs with the new value whether or not the fragment is
     * attached.
     */
    var mService: IMediaPlaybackService? = null
        set(value) {
            // The field is written first, so the reads of mService below see the new value rather
            // than the old one.
            field = value
            if (activity != null) {
                if(myActivity == null){
                    myActivity = activity as MainActivity
                }

                if (setting == null) {
                    setting = Setting.getInstance(myActivity!!.appDatabase.settingDao())
                }

                if (mService!!.audioId >= 0) {
                    myActivity!!.currentData = DataHolder.instance.listMusicById[mService!!.audioId]
                }
            }
            updateInformation(value)
        }

    /**
     * Override to refresh the UI from the service; the argument may be null. It is called from the
     * mService setter and from the onDataLoaded listener added in onResume.
     */
    open fun updateInformation(mService: IMediaPlaybackService?) {

    }

    /**
     * Takes the activity's service if it already has one. Inside the asyn block it loads the
     * Setting from the activity's database and, if no track is current yet, uses the saved
     * currentSong id as the current track. Receivers are registered last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataHolder = DataHolder.instance
        myActivity = activity as MainActivity
        if (myActivity!!.mService != null) {
            mService = myActivity!!.mService
        }
        asyn {
            setting = Setting.getInstance(myActivity!!.appDatabase.settingDao())
            if (myActivity!!.currentData == null) {
                myActivity!!.currentData = DataHolder.instance.listMusicById[setting!!.currentSong]
            }
        }
        initServerListener()
    }

    /**
     * Repeats the service and setting refresh, so a service the activity obtained after onCreate
     * reaches this fragment. It also adds a listener to the activity's onDataLoaded that calls
     * updateInformation with whatever mService holds when the data arrives.
     */
    override fun onResume() {
        super.onResume()
        dataHolder = DataHolder.instance
        myActivity = activity as MainActivity
        if (myActivity!!.mService != null) {
            mService = myActivity!!.mService
        }
        asyn {
            setting = Setting.getInstance(myActivity!!.appDatabase.settingDao())
        }
        myActivity!!.onDataLoaded.add {
            updateInformation(mService)
        }
    }

    /**
     * Open hook with an empty default body for subclasses to override.
     */
    open fun onBackToTopStack() {

    }

    /**
     * Open hook with an empty default body for subclasses to override.
     */
    open fun onBackPopOutStack() {

    }

    /**
     * Called from onCreate (and again by some fragments as they start); onDestroy unregisters the
     * five receivers. Nothing is registered while detached.
     */
    fun initServerListener() {
        if (activity != null) {

            // Each receiver listens for one MediaPlaybackService action, and only for broadcasts
            // sent through LocalBroadcastManager within this process, not for system-wide
            // broadcasts.
            LocalBroadcastManager.getInstance(activity!!).registerReceiver(onPlayerResume, IntentFilter(MediaPlaybackService.PLAY_ACTION))
            LocalBroadcastManager.getInstance(activity!!).registerReceiver(onPlayerPause, IntentFilter(MediaPlaybackService.PAUSE_ACTION))
            LocalBroadcastManager.getInstance(activity!!).registerReceiver(onPlayerNext, IntentFilter(MediaPlaybackService.NEXT_ACTION))
            LocalBroadcastManager.getInstance(activity!!).registerReceiver(onPlayerPrev, IntentFilter(MediaPlaybackService.PREVIOUS_ACTION))
            LocalBroadcastManager.getInstance(activity!!).registerReceiver(onNewPlay, IntentFilter(MediaPlaybackService.NEW_PLAY_ACTION))
        }
    }

    /**
     * Times in milliseconds for the transition variants: fades last 100 and the shared-element
     * move lasts 300, so the delayed fades in fragmentTransaction1 wait 400.
     */
    private val MOVE_DEFAULT_TIME: Long = 300
    private val FADE_DEFAULT_TIME: Long = 100

    /**
     * Codes passed as the first callback argument; callers compare against these, and against
     * getADD_SHARE_OBJECT for the private value 100.
     */
    val EXIT_TRANSITION_START = 0
    val ENTER_TRANSITION_END = 1
    val RETURN_TRANSITION_START = 2
    val REENTER_TRANSITION_END = 3
    private val ADD_SHARE_OBJECT = 100

    /**
     * isTransition stays true until an enter or reenter listener in a transition variant clears
     * it; isActive turns false in onDestroy.
     */
    var isTransition = true
    var isActive = true

    override fun onDestroy() {
        super.onDestroy()
        // isActive is cleared here and never set back to true anywhere in this class.
        isActive = false
        // each receiver goes with all the registrations initServerListener made of it
        if (activity != null) {
            listOf(onPlayerResume, onPlayerPause, onPlayerNext, onPlayerPrev, onNewPlay)
                .forEach { LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(it) }
        }
    }

    /**
     * Requires an attached fragment, since a null activity makes the cast to ConnectivityManager
     * throw. Returns true when a default network exists and is connected or connecting, and false
     * when activeNetworkInfo is null.
     */
    protected fun isNetworkAvailable(): Boolean {
        val connectivityManager = activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    /**
     * Lookups in the fragment's view (support-fragment 28 has no requireView); they find nothing
     * while there is no view, as the overrides of updateInformation expect.
     */
    fun requireView(): ViewLookup = ViewLookup(view)

    /**
     * Exposes the private ADD_SHARE_OBJECT code, 100, so callbacks can recognise the
     * shared-element step that fragmentTransaction1 sends before committing.
     */
    fun getADD_SHARE_OBJECT(): Int {
        return ADD_SHARE_OBJECT
    }
}
