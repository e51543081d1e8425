/*
 * Each face is created once in the constructor, and the getters return those same Typeface objects
 * on every call, so the one instance BaseApplication keeps serves every screen.
 */
package com.alnolor.base;

import android.graphics.Typeface;

/** Regular, medium and italic faces of the system sans-serif family. */
public class BaseTypeface {
    private final Typeface regular;
    private final Typeface medium;
    private final Typeface italic;

    public BaseTypeface() {
        regular = Typeface.create("sans-serif", Typeface.NORMAL);
        medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        italic = Typeface.create("sans-serif", Typeface.ITALIC);
    }

    public Typeface getRegular() {
        return regular;
    }

    public Typeface getMedium() {
        return medium;
    }

    public Typeface getItalic() {
        return italic;
    }
}
