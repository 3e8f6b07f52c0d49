/*
 * Slices the annotation ranges of a DownloadListener. rangesOverlap tests whether a range touches
 * a window. sliceAnnotations returns the ranges within a window [i, i2), optionally filtered by a
 * predicate on each range's style, with offsets measured from the window start.
 */
package app.dispatch3;

import app.config.MappingFunction;
import com.google.android.gms.internal.measurement.b4_2;
import java.util.ArrayList;
import java.util.List;

public abstract class AnnotatedStringUtils {
    public static final DownloadListener EMPTY = new DownloadListener("");

    public static final boolean rangesOverlap(int i, int i2, int i3, int i4) {
        // True when [i, i2) and [i3, i4) share a position, or when either range is empty and both
        // start at the same index. For example, (2,5,5,7) gives false and (3,3,3,6) gives true.
        if ((i < i4 && i3 < i2) || ((i == i2 || i3 == i4) && i == i3)) {
            return true;
        }
        return false;
    }

    public static final List<AnnotationRange> sliceAnnotations(DownloadListener downloadListener, int i, int i2, MappingFunction mappingFunction) {
        // An empty window gives null, not an empty list.
        if (i == i2) {
            return null;
        }
        List<AnnotationRange> annotations = downloadListener.annotations;
        if (annotations == null) {
            return null;
        }
        // A window that starts at 0 and reaches the end of the text needs no clipping; any smaller
        // window builds a new list of adjusted ranges.
        if (i != 0 || i2 < downloadListener.text.length()) {
            ArrayList arrayList = new ArrayList(annotations.size());
            int size = annotations.size();
            for (int i3 = 0; i3 < size; i3++) {
                AnnotationRange range = annotations.get(i3);
                // When a predicate is given, it is tested before the overlap check, so ranges it
                // rejects are dropped even if they overlap.
                if ((mappingFunction == null || ((Boolean) mappingFunction.invoke(range.style)).booleanValue()) && rangesOverlap(i, i2, range.start, range.end)) {
                    arrayList.add(new AnnotationRange((AudioResult) range.style, b4_2.l(range.start, i, i2) - i, b4_2.l(range.end, i, i2) - i, range.tag));
                }
            }
            return arrayList;
        } else if (mappingFunction == null) {
            // Whole-text window with no filter: the stored list object itself is returned, not a
            // copy.
            return annotations;
        } else {
            // Whole-text window with a filter: matching ranges are kept as they are, with no
            // shifting, because the window starts at 0.
            ArrayList destination$iv$iv = new ArrayList(annotations.size());
            int count$iv$iv = annotations.size();
            for (int i4 = 0; i4 < count$iv$iv; i4++) {
                Object element$iv$iv = annotations.get(i4);
                if (((Boolean) mappingFunction.invoke(((AnnotationRange) element$iv$iv).style)).booleanValue()) {
                    destination$iv$iv.add(element$iv$iv);
                }
            }
            return destination$iv$iv;
        }
    }
}
