/*
 * Two independent static helpers, each of which turns null into an empty string, so a chained call
 * never receives null.
 */
package com.alnolor.base.c;

import java.text.Normalizer;

/**
 * Text normalising for search: names and the typed query both go through
 * collapseSpaces(stripAccents(text)), so they compare equal regardless of accents and spacing.
 */
public class BaseUtil {

    /**
     * Strips diacritics, e.g. "Café" becomes "Cafe".
     */
    public static String stripAccents(String text) {
        if (text == null) {
            return "";
        }
        // NFD splits a precomposed letter into its base letter plus combining marks, and \p{M}
        // removes every mark; a letter with no decomposition, such as "ø", stays as it is.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * Collapses runs of whitespace to one space and trims, e.g. "  a   b " becomes "a b".
     */
    public static String collapseSpaces(String text) {
        if (text == null) {
            return "";
        }
        // \s+ also matches tabs and newlines, so "a\tb\nc" becomes "a b c".
        return text.replaceAll("\\s+", " ").trim();
    }
}
