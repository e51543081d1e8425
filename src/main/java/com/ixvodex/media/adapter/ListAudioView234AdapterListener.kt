/*
 * ListAudioView234Adapter calls it only with a group that has been bound, never with null.
 */
package com.ixvodex.media.adapter

import com.ixvodex.media.entity.ItemHome234

/**
 * Told which group was tapped on the Album, Artist or Folder page.
 */
interface ListAudioView234AdapterListener {
    fun onClick(home: ItemHome234)
}
