/*
 * Pairs an annotated string fixed at construction with a mutable current value that starts as the
 * same string.
 */
package app.compose;

import androidx.compose.ui.text.AnnotatedString;

public final class DualRef {
    public final AnnotatedString initial;
    public AnnotatedString current;

    public DualRef(AnnotatedString text) {
        this.initial = text;
        this.current = text;
    }
}
