/*
 * Shows and edits the equalizer preset saved in Setting, and pushes the band gains to the
 * MainActivity's service. init wires each SeekBar and the switch, then updateCurrent goes through
 * findPreset and show, which fill the views with binding set so the listeners stay quiet. A user
 * drag goes to onBandChanged, which writes the band into eqSetting, saves it and calls
 * sendToService. The switch saves the on/off state in Setting before sending, because
 * sendToService reads it from there. update(id) is how the owner applies a preset picked after
 * onClickSelectEq.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.alnolor.base.BaseApplication
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.activity.MainActivity
import com.ixvodex.media.setting.model.EqSetting
import com.ixvodex.media.setting.model.Setting
import kotlin.math.roundToInt

/**
 * The player's Equalizer tab: the current preset's name, its seven bands (60 Hz to 16 kHz, each
 * -15..15 dB on a SeekBar of 0..30), an on/off switch and the select control. The context must
 * be the MainActivity; its mService receives the bands (zeros while the equalizer is off).
 */
class EqTabSetting : LinearLayout {
    var eqSettingListener: EqSettingListener? = null

    private var eqSetting: EqSetting? = null
    private lateinit var tvName: TextView
    private lateinit var swEnable: CompoundButton
    /**
     * Index order 0..6 is eq60 to eq16k; onBandChanged's when and bandsOf both rely on this same
     * order.
     */
    private lateinit var bands: Array<SeekBar>
    /** True while the views are set from the settings, so their listeners ignore the change. */
    private var binding = false

    constructor(context: Context) : super(context) {
        init(context)
    }

    private fun init(context: Context) {
        orientation = VERTICAL
        val view = LayoutInflater.from(context).inflate(R.layout.eq_tab_setting, this, true)
        val baseApplication = context.applicationContext as BaseApplication
        tvName = view.findViewById(R.id.eq_tab_setting_tvName)
        tvName.typeface = baseApplication.baseTypeface.medium
        swEnable = view.findViewById(R.id.eq_tab_setting_swEnable)
        bands = arrayOf(
                view.findViewById(R.id.eq_tab_setting_sb60),
                view.findViewById(R.id.eq_tab_setting_sb150),
                view.findViewById(R.id.eq_tab_setting_sb400),
                view.findViewById(R.id.eq_tab_setting_sb1k),
                view.findViewById(R.id.eq_tab_setting_sb3k),
                view.findViewById(R.id.eq_tab_setting_sb8k),
                view.findViewById(R.id.eq_tab_setting_sb16k))

        // Max 30 maps progress p to a gain of p - 15 dB: progress 0 is -15 dB, 15 is flat and 30
        // is +15 dB.
        bands.forEachIndexed { index, bar ->
            bar.max = 2 * RANGE
            bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Only real drags count; progress set by show is ignored. Example: a drag to
                    // progress 20 sends band index with 5.0 dB.
                    if (!binding && fromUser) {
                        onBandChanged(index, (progress - RANGE).toDouble())
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        }

        swEnable.setOnCheckedChangeListener { _, checked ->
            if (!binding) {
                // Must come before sendToService, which reads eqEnable from Setting; in the other
                // order the service would get the old on/off state.
                Setting.getInstance(null).setEqEnable(checked)
                bands.forEach { it.isEnabled = checked }
                sendToService()
            }
        }

        view.findViewById<View>(R.id.eq_tab_setting_tvSelect).setOnClickListener {
            eqSettingListener?.onClickSelectEq()
        }

        // Runs after the listeners are set; show keeps them quiet, and the bands are not sent to
        // the service here.
        updateCurrent()
    }

    /** Re-reads the saved preset and on/off state and shows them. */
    fun updateCurrent() {
        show(findPreset(Setting.getInstance(null).eqPreset))
    }

    /** Shows the preset with this id (saved as the current one by the caller) and applies it. */
    fun update(id: Long) {
        show(findPreset(id))
        sendToService()
    }

    /** The preset with this id; the first preset when no preset has it. */
    private fun findPreset(id: Long): EqSetting? {
        // The context must be a MainActivity, or the cast throws; an empty preset list makes
        // findPreset return null.
        val presets = EqSetting.getInstance((context as MainActivity).appDatabase.eqSettingDao())
        // Example: with presets of ids 3 and 5, id 9 falls back to preset 3.
        return presets.firstOrNull { it.id == id } ?: presets.firstOrNull()
    }

    private fun show(preset: EqSetting?) {
        eqSetting = preset
        val enabled = Setting.getInstance(null).eqEnable
        // Setting isChecked fires the switch listener, which would write the setting back and send
        // to the service; binding blocks that until it is cleared after the loop.
        binding = true
        tvName.text = preset?.name ?: ""
        swEnable.isChecked = enabled
        // With no preset, all seven bars show flat (progress 15).
        val values = if (preset == null) DoubleArray(7) else bandsOf(preset)
        // The gain is rounded, then offset and clamped: 4.6 dB gives 5 + 15 = 20, and -20 dB gives
        // -5, clamped to 0.
        bands.forEachIndexed { index, bar ->
            bar.progress = (values[index].roundToInt() + RANGE).coerceIn(0, 2 * RANGE)
            bar.isEnabled = enabled
        }
        binding = false
    }

    /** Saves the moved band into the preset and sends the bands on. */
    private fun onBandChanged(index: Int, value: Double) {
        // With no preset shown, a band move is dropped: nothing is saved or sent.
        val preset = eqSetting ?: return
        // Index 6 falls through to else, so it is eq16k.
        when (index) {
            0 -> preset.eq60 = value
            1 -> preset.eq150 = value
            2 -> preset.eq400 = value
            3 -> preset.eq1k = value
            4 -> preset.eq3k = value
            5 -> preset.eq8k = value
            else -> preset.eq16k = value
        }
        // Saved off the UI thread through the preset's own dao.
        preset.update()
        sendToService()
    }

    /** The shown preset's bands while the equalizer is on, zeros while it is off. */
    private fun sendToService() {
        // With no service bound nothing is sent; the bands go out on the next sendToService.
        val service = (context as MainActivity).mService ?: return
        val preset = eqSetting
        if (Setting.getInstance(null).eqEnable && preset != null) {
            service.updateEQ(preset.eq60, preset.eq150, preset.eq400, preset.eq1k, preset.eq3k, preset.eq8k, preset.eq16k)
        } else {
            // Off, or no preset shown, sends a flat curve.
            service.updateEQ(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0)
        }
    }

    private fun bandsOf(preset: EqSetting): DoubleArray {
        return doubleArrayOf(preset.eq60, preset.eq150, preset.eq400, preset.eq1k, preset.eq3k, preset.eq8k, preset.eq16k)
    }

    companion object {
        /** Each band's gain runs from -RANGE to +RANGE dB. */
        private const val RANGE = 15
    }
}
