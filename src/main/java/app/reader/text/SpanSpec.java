package app.reader.text;

import app.talnenia.functions.RegexPattern;

public final class SpanSpec {
    public static final RegexPattern primaryPattern = new RegexPattern("");
    public static final RegexPattern workerPattern = new RegexPattern("DefaultDispatcher-worker-\\d{1,5}( @coroutine#\\d{1,10})?");
    public final TextScrubber config;
    public SpanSpec(TextScrubber textScrubber) { super(); this.config = textScrubber; }
}
