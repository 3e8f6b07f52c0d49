/*
 * Value holder for a batch removal's successIds and failedIds, with equality, hashing and text all
 * built from both fields.
 */
package app.shelf;

import java.util.List;

public final class ShelfBatchRemoveResult {
    public final Object failedIds;
    public final List successIds;

    public ShelfBatchRemoveResult(List successIds, List failedIds) {
        this.successIds = successIds;
        this.failedIds = failedIds;
    }

    /**
     * Two results are equal only when successIds and failedIds each match by their own equals.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShelfBatchRemoveResult)) {
            return false;
        }
        ShelfBatchRemoveResult shelfBatchRemoveResult = (ShelfBatchRemoveResult) obj;
        if (this.successIds.equals(shelfBatchRemoveResult.successIds) && this.failedIds.equals(shelfBatchRemoveResult.failedIds)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // For example, a successIds hash of 2 and a failedIds hash of 5 give 5 + 2 * 31 = 67.
        return this.failedIds.hashCode() + (this.successIds.hashCode() * 31);
    }

    public final String toString() {
        // With two ArrayLists the text reads, for example, ShelfBatchRemoveResult(successIds=[1,
        // 2], failedIds=[]).
        StringBuilder sb = new StringBuilder("ShelfBatchRemoveResult(successIds=");
        sb.append(this.successIds);
        sb.append(", failedIds=");
        sb.append(this.failedIds);
        sb.append(")");
        return sb.toString();
    }
}
