/*
 * Text helpers for speech: a set of clause punctuation marks and a check for a complete surrogate
 * pair at an index.
 */
package speech;

import java.util.Set;
import arrays.ArrayUtils;

public abstract class SurrogateUtils {
    /* Clause-separating punctuation, full-width and ASCII. */
    public static final Set<Character> PUNCTUATION = ArrayUtils.toSet(new Character[]{
        Character.valueOf('\uff0c'),
        Character.valueOf('\u3001'),
        Character.valueOf('\uff1b'),
        Character.valueOf('\uff1a'),
        Character.valueOf(','),
        Character.valueOf(';'),
        Character.valueOf(':')
    });

    /**
     * Reads charAt(index) before the bounds test, so index must be valid; a high surrogate in the
     * last position returns false.
     */
    public static boolean isSurrogatePairAt(int index, String text) {
        return Character.isHighSurrogate(text.charAt(index)) && index + 1 < text.length() && Character.isLowSurrogate(text.charAt(index + 1));
    }
}
