/*
 * Sorts home-page groups by the name the page shows, case-insensitively, so folder groups order by
 * their last path segment.
 */
package com.ixvodex.media.view

import com.ixvodex.media.entity.ItemHome234
import java.io.File

/**
 * Orders groups by name, ignoring case. Folder groups (type 1) are keyed by path and compared by
 * their last segment, the name the page shows.
 */
class AlbumComparator(val type: Int) : Comparator<ItemHome234> {
    override fun compare(lhs: ItemHome234, rhs: ItemHome234): Int {
        return shownName(lhs).compareTo(shownName(rhs), ignoreCase = true)
    }

    private fun shownName(item: ItemHome234): String {
        // A null name compares as empty text; with type 1, "/sdcard/Music/Rock" compares as
        // "Rock".
        val name = item.name ?: ""
        return if (type == 1) File(name).name else name
    }
}
