package app.countrycode;

import app.talnenia.functions.p_2;

public abstract class WhitespacePatterns {
    /**
     * Matches a run of one or more whitespace characters.
     */
    public static final p_2 WHITESPACE = new p_2("\\s+");
}
