/*
 * Implemented by the owner set as EqTabSetting.eqSettingListener; called once per tap.
 */
package com.ixvodex.media.view

/**
 * Told when the equalizer tab's select control is tapped, so the owner can open the preset list.
 */
interface EqSettingListener {
    fun onClickSelectEq()
}
