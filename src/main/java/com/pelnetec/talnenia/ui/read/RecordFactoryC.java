package com.pelnetec.talnenia.ui.read;

/**
 * Regex matching runs of whitespace, including Unicode separator characters.
 */
public abstract class RecordFactoryC {
    /**
     * \p{Z} adds Unicode separators, such as no-break space, that plain \s misses.
     */
    public static final kotlin.text.Regex WHITESPACE_PATTERN = new kotlin.text.Regex("[\\s\\p{Z}]+");
}
