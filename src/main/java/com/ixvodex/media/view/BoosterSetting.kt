/*
 * A panel that switches a bass/treble booster on or off and sets its two gains. It saves its state
 * in Setting and sends changes to the playback service held by MainActivity. Every constructor
 * calls init, which does all the setup in order: it inflates booster_setting, restores the on/off
 * state from reserveField1 and the slider positions from the saved gains, and then adds the
 * listeners. The sliders hold each gain offset by 20. Gain changes are always saved, but they
 * reach the service only while the booster is on.
 */
package com.ixvodex.media.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alnolor.base.BaseApplication
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.activity.MainActivity
import com.ixvodex.media.service.IMediaPlaybackService
import com.ixvodex.media.setting.model.Setting
import kotlinx.android.synthetic.main.booster_setting.view.*

class BoosterSetting : LinearLayout {
    // Copied from the host activity during init. The activity must already hold its service, or
    // the !! throws.
    lateinit var mService: IMediaPlaybackService
    var baseApplication: BaseApplication? = null
    lateinit var activity : MainActivity
    lateinit var view : View
    lateinit var setting: Setting

    constructor(context: Context) : super(context) {
        init(context)
    }


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    protected fun init(context: Context) {
        baseApplication = context.getApplicationContext() as BaseApplication
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate(R.layout.booster_setting, this,  true);

        // Only MainActivity can host this view; any other context makes this cast throw.
        activity = context as MainActivity
        view.findViewById<TextView>(R.id.booster_setting_on_off).typeface = baseApplication?.baseTypeface?.getMedium()

        setting = Setting.getInstance(null)
        mService = activity.mService!!

        // reserveField1 is the on/off flag. A value of 1 means on, and any other value is shown as
        // off.
        if (setting.reserveField1 == 1) {
            view.findViewById<ImageView>(R.id.boosterSwitch).setImageResource(R.drawable.ext_ic_bassboost_on)
            view.findViewById<TextView>(R.id.booster_setting_on_off).text = "On"
        } else {
            view.findViewById<ImageView>(R.id.boosterSwitch).setImageResource(R.drawable.ext_ic_bassboost_off)
            view.findViewById<TextView>(R.id.booster_setting_on_off).text = "Off"
        }

        trebleGain.isEnabled = setting.reserveField1 == 1
        bassGain.isEnabled = setting.reserveField1 == 1

        // A saved gain is a signed level, and adding 20 turns it into slider progress. For
        // example, -5 becomes 15 and 0 becomes 20.
        trebleGain.progress = Setting.getInstance(null).trebleGain + 20
        bassGain.progress = Setting.getInstance(null).bassGain + 20

        bassGain.setOnTouchListener(OnTouchListener { view, motionEvent ->
            if (!bassGain.isEnabled())
                return@OnTouchListener false
            return@OnTouchListener false
        })

        trebleGain.setOnTouchListener(OnTouchListener { view, motionEvent ->
            if (!trebleGain.isEnabled())
                return@OnTouchListener false
            return@OnTouchListener false
        })

        boosterSwitch.setOnClickListener { clickedView: View ->
            setting.reserveField1 = 1-setting.reserveField1
            if (setting.reserveField1 == 1) {
                boosterSwitch.setImageResource(R.drawable.ext_ic_bassboost_on)
                view.findViewById<TextView>(R.id.booster_setting_on_off).text = "On"
                // Turning the booster on sends the current slider levels again. For example,
                // treble progress 26 sends +6 at 18000.0, and bass is sent at 100.0. Turning it
                // off sends 0.0 for both gains instead and disables the sliders.
                val trebleLevel = trebleGain.progress-20
                mService.updateTreble(18000.0, trebleLevel.toDouble())
                val bassLevel = bassGain.progress-20
                mService.updateBass(100.0, bassLevel.toDouble())
                trebleGain.isEnabled = true
                bassGain.isEnabled =true
            } else {
                boosterSwitch.setImageResource(R.drawable.ext_ic_bassboost_off)
                view.findViewById<TextView>(R.id.booster_setting_on_off).text = "Off"
                mService.updateBass(100.0, 0.0)
                mService.updateTreble(18000.0, 0.0)
                trebleGain.isEnabled =false
                bassGain.isEnabled = false
            }
        }

        bassGain.setOnProgressChangedListener {
            if (bassGain != null) {
                // The level (progress - 20) is saved on every change, even while the booster is
                // off. This way it is ready to send the next time the booster is switched on.
                setting.setBassGain(bassGain.progress - 20)
                if (setting.reserveField1 == 1) {
                    val bassLevel = bassGain.progress - 20
                    mService.updateBass(100.0, bassLevel.toDouble())
                }
            }
        }
        trebleGain.setOnProgressChangedListener {
            if (trebleGain != null) {
                setting.setTrebleGain(trebleGain.progress - 20)
                if (setting.reserveField1 == 1) {
                    val trebleLevel = trebleGain.progress - 20
                    mService.updateTreble(18000.0, trebleLevel.toDouble())
                }
            }
        }
    }
}
