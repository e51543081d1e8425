/*
 * Rows are plain TextViews built in code, with no layout file. Each bind sets a fresh click
 * listener that captures that position's preset, so a recycled row reports the preset it shows
 * now.
 */
package com.ixvodex.media.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.setting.model.EqSetting

/**
 * One row per equalizer preset, showing its name; a tap hands the preset to the listener. The list
 * is held by reference, so presets added to it show after notifyDataSetChanged.
 */
class SelectEqAdapter(val context: Context, val listData: ArrayList<EqSetting>, val listener: SelectEqAdapterListener) : RecyclerView.Adapter<SelectEqAdapter.Holder>() {

    class Holder(val tvName: TextView) : RecyclerView.ViewHolder(tvName)

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val tvName = TextView(context)
        tvName.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Converts 16 dp to pixels using the screen density and truncates the result: at density
        // 2.0 that gives 32 px on every side.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics).toInt()
        tvName.setPadding(padding, padding, padding, padding)
        // Sized in sp, so the text follows the user's font scale.
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        tvName.setTextColor(ContextCompat.getColor(context, R.color.text_dark))
        return Holder(tvName)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = listData[position]
        holder.tvName.text = item.name
        holder.tvName.setOnClickListener {
            listener.onClick(item)
        }
    }
}
