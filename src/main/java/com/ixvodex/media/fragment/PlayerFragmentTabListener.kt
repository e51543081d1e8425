/*
 * Each callback builds a runnable for the tab and runs it at once on the calling thread;
 * reselecting a tab changes nothing.
 */
package com.ixvodex.media.fragment

import android.support.design.widget.TabLayout

/** Shows the highlighted icon on the selected player tab and the plain one on the tab left. */
class PlayerFragmentTabListener : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab?) {
        SelectedTabIconRunnable(tab).run()
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        UnselectedTabIconRunnable(tab).run()
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
