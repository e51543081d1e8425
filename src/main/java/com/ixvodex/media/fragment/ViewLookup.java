/*
 * Only code in this package can create one. The result type is inferred at the call site and is
 * not checked, so asking for the wrong view class fails there with ClassCastException.
 */
package com.ixvodex.media.fragment;

import android.view.View;

/**
 * Looks views up in a fragment's view. Without a view (before onCreateView, after onDestroyView)
 * every lookup finds nothing, so callers' null checks hold while the fragment is detached.
 */
public final class ViewLookup {
    private final View view;

    ViewLookup(View view) {
        this.view = view;
    }

    public <T extends View> T findViewById(int id) {
        return view == null ? null : view.<T>findViewById(id);
    }
}
