/*
 * Both callbacks get the row's bound song, or null when the row has not been bound yet.
 */
package com.ixvodex.media.adapter

import com.ixvodex.media.media.AudioData

/**
 * Told about taps on a Library row: the row itself, or its "more" button.
 */
interface ListAudioViewLibraryAdapterListener {
    fun onClick(data: AudioData?)
    fun onClickMore(data: AudioData?)
}
