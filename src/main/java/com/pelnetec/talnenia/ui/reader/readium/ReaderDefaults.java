/*
 * defaultScale is read once, at class load, from the value of BookFontStyle.ORIGINAL.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public abstract class ReaderDefaults {
    public static final int defaultScale = io.BookFontStyle.ORIGINAL.getValue();
}
