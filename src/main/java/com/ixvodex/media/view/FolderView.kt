/*
 * Shared state and callbacks for the home pages; a subclass sets type, currentFolder and
 * currentState, and overrides onClickBack and setSelect. Song taps reach every OnClickFile in
 * onClickFileList, in the order the listeners were added.
 */
package com.ixvodex.media.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.ixvodex.media.media.AudioData

/**
 * Base of the home pages. Holds the page's group type, the open group, its state (0 = top level,
 * 1 = inside a group) and the listeners told when a song is tapped.
 */
abstract class FolderView : LinearLayout {

    /**
     * Told which song was tapped, with the list it belongs to: type 0 playlist, 1 folder,
     * 2 artist, 3 album, 4 all songs; name is the playlist id or the group key.
     */
    interface OnClickFile {
        fun onClick(audioFile: AudioData, type: Int, name: String)
    }

    /**
     * Nothing removes listeners, and a listener added twice is kept twice.
     */
    val onClickFileList = ArrayList<OnClickFile>()
    var type: Int = 0
    var currentFolder: String? = null
    var currentState: Int = 0
    var listFiles: HashMap<String, ArrayList<AudioData>>? = null
    /**
     * The subclass must set this, usually from inflate, before anything reads it.
     */
    lateinit var view: View

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun addOnClickFile(listener: OnClickFile) {
        onClickFileList.add(listener)
    }

    /**
     * Returns 1 when the page handled Back itself, 0 when the caller should.
     */
    open fun onClickBack(): Int {
        // By default the page never consumes Back.
        return 0
    }

    /**
     * Opens the named group; the base page has none.
     */
    open fun setSelect(folder: String) {
    }
}
