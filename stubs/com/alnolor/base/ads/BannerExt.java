// Stand-in for the base library's banner ad view (com.alnolor.base.ads.BannerExt): the ad SDK is
// not part of this build, so the view stays empty, never loads an ad and never calls its listener.
package com.alnolor.base.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerExt extends FrameLayout {
    private OnLoadedListener listener;

    public BannerExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether an ad has loaded and shows: never here. */
    public boolean isLoaded() {
        return false;
    }

    public OnLoadedListener getListener() {
        return listener;
    }

    public void setListener(OnLoadedListener listener) {
        this.listener = listener;
    }
}
