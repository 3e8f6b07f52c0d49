package app.dispatch3;

import androidx.compose.ui.text.AnnotatedString;
import kotlin.jvm.internal.Intrinsics;
import java.util.Comparator;

/**
 * Both variants order AnnotatedString.Range objects by start, ascending. Equal starts compare as 0, and
 * end and style are never looked at.
 */
public final class SpanStartComparator implements Comparator {
    public final int variant;

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                return Intrinsics.compare(((AnnotatedString.Range) obj).getStart(), ((AnnotatedString.Range) obj2).getStart());
            default:
                return Intrinsics.compare(((AnnotatedString.Range) obj).getStart(), ((AnnotatedString.Range) obj2).getStart());
        }
    }

    public SpanStartComparator(int i) {
        this.variant = i;
    }
}
