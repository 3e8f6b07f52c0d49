package com.pelnetec.talnenia.ui.read;

/**
 * Regex matching {@code <img>} tags whose alt attribute is empty or blank.
 */
public abstract class ApiClient {
    /**
     * The lookahead checks alt without consuming, so alt may sit anywhere in the tag; both quote
     * styles match.
     */
    public static final kotlin.text.Regex
        EMPTY_ALT_IMG_PATTERN = new kotlin.text.Regex("<img\\b(?=[^>]*\\balt\\s*=\\s*(?:\"\\s*\"|'\\s*'))[^>]*?/?>", kotlin.text.RegexOption.IGNORE_CASE);
}
