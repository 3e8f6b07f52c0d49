/*
 * String helpers: a pattern for text wrapped in triple braces, and a per-character
 * normalise-then-lowercase transform.
 */
package app.store.list;

import kotlin.jvm.functions.Function1;

import kotlin.text.Regex;

public abstract class TextUtils2 {
    /**
     * The reluctant .+? takes the shortest non-empty content, so "{{{a}}} {{{b}}}" gives two
     * matches capturing a and b.
     */
    public static final Regex TRIPLE_BRACE_PATTERN = new Regex("\\{\\{\\{(.+?)\\}\\}\\}");

    public static String lowercaseWith(String $this$lowercaseWith, Function1<Object, Object> normalizer) {
        StringBuilder sb = new StringBuilder($this$lowercaseWith.length());

        for(int i = 0; i < $this$lowercaseWith.length(); ++i) {
            char ch = $this$lowercaseWith.charAt(i);
            // The normalizer must return a Character for every char, or the cast fails.
            // Lowercasing happens after it, so a normalizer mapping 'É' to 'E' yields 'e'.
            sb.append(Character.toLowerCase(((Character)normalizer.invoke(ch)).charValue()));
        }

        return sb.toString();
    }
}
