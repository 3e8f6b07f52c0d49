/*
 * Immutable result of a retention pass: the items to delete, the items to keep and a map of
 * reasons, with value equality over all three.
 */
package app.reader.text;

import java.util.List;
import java.util.Map;


public final class RetentionPlan {
    public final List delete;
    public final java.util.List keep;
    public final Map reasons;

    /**
     * Fields are stored as given; a null one would make equals and hashCode throw, though toString
     * prints it as null.
     */
    public RetentionPlan(List delete, List keep, Map reasons) {
        this.delete = delete;
        this.keep = keep;
        this.reasons = reasons;
    }

    @Override
    public final boolean equals(Object object) {
        if (this != object) {
            if (object instanceof RetentionPlan) {
                RetentionPlan other = (RetentionPlan) object;
                if (delete.equals(other.delete) && keep.equals(other.keep) && reasons.equals(other.reasons)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example with two empty lists and an empty map: (1 * 31 + 1) * 31 + 0 = 992.
        int result = (this.delete.hashCode() * 31 + keep.hashCode()) * 31;
        return reasons.hashCode() + result;
    }

    @Override
    public final java.lang.String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("RetentionPlan(delete=" + this.delete + ", keep=");
        builder.append(this.keep);
        builder.append(", reasons=");
        builder.append(this.reasons);
        builder.append(")");
        return builder.toString();
    }
}
