// Stand-in for the base library's ad callback (com.alnolor.base.ads.OnLoadedListener): called when
// a banner has loaded an ad.
package com.alnolor.base.ads;

public interface OnLoadedListener {
    void onLoaded();
}
