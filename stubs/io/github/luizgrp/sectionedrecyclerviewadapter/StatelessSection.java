// Stand-in for StatelessSection of the SectionedRecyclerViewAdapter library
// (io.github.luizgrp.sectionedrecyclerviewadapter, 1.x API), which cannot be had here. Written from
// its callers (ListAudioFileSection): only the constructor and the methods it overrides.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One section of a SectionedRecyclerViewAdapter: a header row followed by getContentItemsTotal() item rows, each
 * inflated from its layout and bound by the subclass; no footer.
 */
public abstract class StatelessSection {
    final int headerResourceId;
    final int itemResourceId;

    /**
     * The library's section also has visibility and loading, failed and empty states; this one
     * always shows its header and items.
     */
    public StatelessSection(int headerResourceId, int itemResourceId) {
        this.headerResourceId = headerResourceId;
        this.itemResourceId = itemResourceId;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);
}
