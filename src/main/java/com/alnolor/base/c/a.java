package com.alnolor.base.c;

import java.text.Normalizer;

/**
 * Text normalising for search: names and the typed query both go through b(a(text)), so they
 * compare equal regardless of accents and spacing.
 */
public class a {

    /**
     * Strips diacritics, e.g. "Café" becomes "Cafe".
     */
    public static String a(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * Collapses runs of whitespace to one space and trims, e.g. "  a   b " becomes "a b".
     */
    public static String b(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("\\s+", " ").trim();
    }
}
