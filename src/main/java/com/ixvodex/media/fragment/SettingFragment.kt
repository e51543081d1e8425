/*
 * Shows the settings screen: it inflates the layout, sets the two switches from the stored setting
 * values and writes each change back, and wires the rate, share and upgrade buttons to the host
 * activity. The keep-screen-on switch also applies the flag right away to the activity's main
 * frame, so the change shows at once.
 */
package com.ixvodex.media.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.purchase.InAppBillingActivity
import com.ixvodex.media.utils.MyFont
import com.ixvodex.media.utils.rateApp
import com.ixvodex.media.utils.shareApp
import kotlinx.android.synthetic.main.fragment_setting.*

class SettingFragment : BaseFragment() {

    companion object {
        fun newInstance(): SettingFragment {
            return SettingFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The switch is set from the stored value before its listener is attached, so this first
        // check does not write the value back; setting must be non-null here, or the !! throws.
        swAlwayOnScreen.isChecked = setting!!.alwaysScreenOn
        swAlwayOnScreen.setOnCheckedChangeListener { _, isChecked ->
            setting!!.setAlwaysScreenOn(isChecked)
            // The frame is looked up in the host activity on each toggle, and keepScreenOn only
            // holds while that view is attached and visible.
            val layout = myActivity!!.findViewById(R.id.mainFrameHolder) as FrameLayout

            if (isChecked) layout.keepScreenOn = true
            else layout.keepScreenOn = false
        }

        swPauseHeadset.isChecked = setting!!.pausePauseWhenHeadsetPlugOut
        swPauseHeadset.setOnCheckedChangeListener { _, isChecked ->
            setting!!.setPausePauseWhenHeadsetPlugOut(isChecked)
        }

        btnRate.setOnClickListener {
            // If the fragment is detached when the click arrives, activity is null and the click
            // does nothing.
            activity?.let { activity ->
                rateApp(activity)
            }
        }

        btnShare.setOnClickListener {
            activity?.let { activity ->
                shareApp(activity)
            }
        }

        btnUpgrade.setOnClickListener {
            activity?.let { activity ->
                activity.startActivity(Intent(activity, InAppBillingActivity::class.java))
            }
        }

        // The typeface is set in code on the labels and all three buttons, so the layout's own
        // font is replaced.
        swAlwayOnScreenTxt.typeface = MyFont.getSourceSanPro()
        swPauseHeadsetTxt.typeface = MyFont.getSourceSanPro()
        btnRate.typeface = MyFont.getSourceSanPro()
        btnShare.typeface = MyFont.getSourceSanPro()
        btnUpgrade.typeface = MyFont.getSourceSanPro()
    }
}
