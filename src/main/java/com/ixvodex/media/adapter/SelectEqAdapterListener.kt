/*
 * Called with the preset of the tapped row, never with null.
 */
package com.ixvodex.media.adapter

import com.ixvodex.media.setting.model.EqSetting

/**
 * Told which preset was tapped in SelectEqAdapter.
 */
interface SelectEqAdapterListener {
    fun onClick(item: EqSetting)
}
