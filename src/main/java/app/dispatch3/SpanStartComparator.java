package app.dispatch3;

import app.convert.ClassConverter;
import java.util.Comparator;

/**
 * Both variants order AnnotationRange objects by start, ascending. Equal starts compare as 0, and
 * end and style are never looked at.
 */
public final class SpanStartComparator implements Comparator {
    public final int variant;

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                return ClassConverter.compareInts(((AnnotationRange) obj).start, ((AnnotationRange) obj2).start);
            default:
                return ClassConverter.compareInts(((AnnotationRange) obj).start, ((AnnotationRange) obj2).start);
        }
    }

    public SpanStartComparator(int i) {
        this.variant = i;
    }
}
