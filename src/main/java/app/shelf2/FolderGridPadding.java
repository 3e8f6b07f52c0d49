/*
 * Immutable value holding left, right and bottom padding as ints, compared, hashed and printed by
 * all three fields.
 */
package app.shelf2;

import ui.layout.HashUtils;

public final class FolderGridPadding {

    public final int left;
    public final int right;
    public final int bottom;

    public FolderGridPadding(int left, int right, int bottom) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FolderGridPadding)) {
            return false;
        }
        FolderGridPadding that = (FolderGridPadding) other;

        return left == that.left &&
               right == that.right &&
               bottom == that.bottom;
    }

    @Override
    public final int hashCode() {
        // Mixes right with left's hash times 31 through HashUtils.combine, then adds bottom's
        // hash; it reads the same fields as equals, so equal paddings hash alike.
        return Integer.hashCode(bottom) + HashUtils.combine(right, Integer.hashCode(left) * 31, 31);
    }

    @Override
    public final String toString() {
        // The printed label is FolderGridItemPaddingPx rather than the class name, so log output
        // shows that label.
        StringBuilder sb = new StringBuilder("FolderGridItemPaddingPx(left=");
        sb.append(left);
        sb.append(", right=");
        sb.append(right);
        sb.append(", bottom=");
        sb.append(bottom);
        sb.append(")");
        return sb.toString();
    }
}
