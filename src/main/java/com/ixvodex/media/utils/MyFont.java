/*
 * Holds three shared typefaces as static fields. load fills them with the regular, light and thin
 * sans-serif faces and does not use its context. The getters just read the fields, and calling
 * load again simply replaces them.
 */
package com.ixvodex.media.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces, taken from the system font families (no font files are bundled). They are
 * null until load runs.
 */
public class MyFont {
    public static Typeface sourceSanPro;
    public static Typeface sourceSanProExtraLight;
    public static Typeface seravekExtraLight;

    public static void load(Context context) {
        sourceSanPro = Typeface.create("sans-serif", Typeface.NORMAL);
        sourceSanProExtraLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
        seravekExtraLight = Typeface.create("sans-serif-thin", Typeface.NORMAL);
    }

    public static Typeface getSourceSanPro() {
        return sourceSanPro;
    }

    public static Typeface getSourceSanProExtraLight() {
        return sourceSanProExtraLight;
    }

    public static Typeface getSeravekExtraLight() {
        return seravekExtraLight;
    }
}
