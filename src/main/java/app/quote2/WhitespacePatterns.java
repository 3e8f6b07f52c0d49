package app.quote2;

import app.talnenia.functions.RegexPattern;

public abstract class WhitespacePatterns {
    public static final RegexPattern whitespace;

    static {
        whitespace = new RegexPattern("[ \\t\\r\\f\\u000B]+");
    }
}
