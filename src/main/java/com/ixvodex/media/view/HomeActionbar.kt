/*
 * Inflates the bar's layout and forwards its events to a single HomeActionbarListener. Menu taps
 * call onClickMenu. Every text change, including clearing the field, calls search with the
 * normalised text. setTitle only changes the shown title.
 */
package com.ixvodex.media.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alnolor.base.c.BaseUtil
import com.musicplayer.bassbooster.mp3player.music2018.R

/**
 * The home screen's action bar: menu button, page title and search field. The typed text is
 * lower-cased and normalised the way the searched names are (BaseUtil.collapseSpaces and
 * stripAccents) before it reaches the listener, so "  CAFÉ " finds "Cafe".
 */
class HomeActionbar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Until a listener is set, menu taps and typing are ignored.
     */
    private var homeActionbarListener: HomeActionbarListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.home_actionbar, this, true)
        findViewById<ImageView>(R.id.home_actionbar_ivMenu).setOnClickListener {
            homeActionbarListener?.onClickMenu()
        }
        findViewById<EditText>(R.id.home_actionbar_etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Order: lower-case in the default locale, then strip accents, then collapse
                // spaces. This runs on every keystroke, with no delay.
                homeActionbarListener?.search(BaseUtil.collapseSpaces(BaseUtil.stripAccents(s.toString().toLowerCase())))
            }
        })
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.home_actionbar_tvTitle).text = title
    }

    fun setHomeActionbarListener(listener: HomeActionbarListener) {
        homeActionbarListener = listener
    }
}
