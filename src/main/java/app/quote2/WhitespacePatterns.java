package app.quote2;

import kotlin.text.Regex;

public abstract class WhitespacePatterns {
    public static final Regex whitespace;

    static {
        whitespace = new Regex("[ \\t\\r\\f\\u000B]+");
    }
}
