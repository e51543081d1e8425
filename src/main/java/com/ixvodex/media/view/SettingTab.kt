package com.ixvodex.media.view

import android.content.Context
import android.widget.LinearLayout

/** Page of the player's information pager past its last position; the pager never reaches it. */
class SettingTab(context: Context) : LinearLayout(context)
