/*
 * Comparator whose kind picks the rule: kind 1 orders CategorySectionEntity objects by latest read
 * time, and any other kind orders BookRecord objects by last visit time with creation time as
 * fallback, both newest first.
 */
package app.shelf2;

import java.util.Comparator;

import app.shelf.entity.BookRecord;
import app.shelf.entity.CategorySectionEntity;
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity;
import kotlin.comparisons.ComparisonsKt;

public final class SortComparator implements Comparator<Object> {
    public final int kind;

    /**
     * kind is fixed at construction; callers must pass objects of the matching type, or the casts
     * throw ClassCastException.
     */
    public SortComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object obj,
                             Object obj2) {
        switch (this.kind) {
            case 0:
                {
                    // Newest first: last visit time, falling back to creation time
                    ShelfBookItemEntity otherMetadata = ((BookRecord) obj2).metadata;
                    long time = 0L;
                    long otherTime;
                    // A record without metadata counts as time 0, so it sorts after records with
                    // positive times.
                    if (otherMetadata == null) {
                        otherTime = 0L;
                    } else {
                        otherTime = otherMetadata.getLastVisitTime();
                        // A last visit time of zero or less is replaced by creation time, e.g.
                        // lastVisit 0 and createTime 500 gives 500.
                        if (otherTime <= 0L) {
                            otherTime = otherMetadata.getCreateTime();
                        }
                    }
                    Long boxedOtherTime = otherTime;
                    ShelfBookItemEntity metadata = ((BookRecord) obj).metadata;
                    if (metadata != null) {
                        long lastVisit = metadata.getLastVisitTime();
                        time = lastVisit > 0L ? lastVisit : metadata.getCreateTime();
                    }
                    // The other object's time comes first, so larger times sort ahead: with times
                    // 500 and 900 the 900 record comes first, and equal times return 0.
                    return ComparisonsKt.compareValues(boxedOtherTime, time);
                }
            case 1:
                // Also swapped for newest first; where latestReadAt is null, that section sorts
                // last, because compareValues ranks null lowest.
                return ComparisonsKt.compareValues(((CategorySectionEntity) obj2).getLatestReadAt(), ((CategorySectionEntity) obj).getLatestReadAt());
            // Repeats kind 0, so every kind other than 1 sorts BookRecord objects the same way.
            default:
                {
                    ShelfBookItemEntity otherMetadata = ((BookRecord) obj2).metadata;
                    long time = 0L;
                    long otherTime;
                    if (otherMetadata == null) {
                        otherTime = 0L;
                    } else {
                        otherTime = otherMetadata.getLastVisitTime();
                        if (otherTime <= 0L) {
                            otherTime = otherMetadata.getCreateTime();
                        }
                    }
                    Long boxedOtherTime = otherTime;
                    ShelfBookItemEntity metadata = ((BookRecord) obj).metadata;
                    if (metadata != null) {
                        long lastVisit = metadata.getLastVisitTime();
                        time = lastVisit > 0L ? lastVisit : metadata.getCreateTime();
                    }
                    return ComparisonsKt.compareValues(boxedOtherTime, time);
                }
        }
    }
}
