/*
 * Holds a TextScrubber configuration together with two shared compiled patterns.
 */
package app.reader.text;

import kotlin.text.Regex;

public final class SpanSpec {
    public static final Regex primaryPattern = new Regex("");
    public static final Regex workerPattern = new Regex("DefaultDispatcher-worker-\\d{1,5}( @coroutine#\\d{1,10})?");
    public final TextScrubber config;
    public SpanSpec(TextScrubber textScrubber) { super(); this.config = textScrubber; }
}
