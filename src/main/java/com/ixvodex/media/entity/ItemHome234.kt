/*
 * A mutable holder whose two fields may both be null; the group adapter shows a null list as 0
 * items.
 */
package com.ixvodex.media.entity

import com.ixvodex.media.media.AudioData

/**
 * One group of the Album (3), Artist (2) or Folder (1) page: its key and its songs.
 */
class ItemHome234 {
    var name: String? = null
    var list: ArrayList<AudioData>? = null
}
