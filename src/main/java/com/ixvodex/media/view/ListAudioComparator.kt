/*
 * Compares display names case-insensitively, with a null name treated as empty text; equal names
 * give 0, so a stable sort keeps their order.
 */
package com.ixvodex.media.view

import com.ixvodex.media.media.AudioData

/**
 * Orders songs by display name, ignoring case; a missing name sorts first.
 */
class ListAudioComparator : Comparator<AudioData> {
    override fun compare(lhs: AudioData, rhs: AudioData): Int {
        return (lhs.displayName ?: "").compareTo(rhs.displayName ?: "", ignoreCase = true)
    }
}
