/*
 * Implemented by the home screen; HomeActionbar calls search on every text change.
 */
package com.ixvodex.media.view

/**
 * Told about the home action bar: the normalised search text as it changes, and menu taps.
 */
interface HomeActionbarListener {
    fun search(text: String?)
    fun onClickMenu()
}
