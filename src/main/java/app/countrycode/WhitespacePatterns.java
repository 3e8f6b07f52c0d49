/*
 * Holds one shared, precompiled regex that matches runs of one or more whitespace characters.
 */
package app.countrycode;

import kotlin.text.Regex;

public abstract class WhitespacePatterns {
    public static final Regex WHITESPACE = new Regex("\\s+");
}
