/*
 * Immutable rectangle given by four double edges, compared, hashed and printed by value; nothing
 * orders or checks the edges, so left may exceed right.
 */
package app.reader5;

import app.text2.TextUtils2;
import ui.layout.HashUtils;

public final class FixedRect {
    public final double left;
    public final double top;
    public final double right;
    public final double bottom;

    public FixedRect(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FixedRect)) {
            return false;
        }
        FixedRect fixedRect = (FixedRect) obj;
        // All four edges must match under Double.compare, which treats NaN as equal to itself and
        // keeps 0.0 apart from -0.0.
        return Double.compare(this.left, fixedRect.left) == 0 && Double.compare(this.top, fixedRect.top) == 0 && Double.compare(this.right, fixedRect.right) == 0 && Double.compare(this.bottom, fixedRect.bottom) == 0;
    }

    public final int hashCode() {
        // Folds the edges in the order left, top, right, bottom, starting from left's hash times
        // 31 and adding bottom's hash last, so the same edge values in another order generally
        // hash differently.
        return Double.hashCode(this.bottom) + HashUtils.mixDouble(this.right, HashUtils.mixDouble(this.top, Double.hashCode(this.left) * 31, 31), 31);
    }

    public final String toString() {
        StringBuilder sb = TextUtils2.newBuilder("FixedRect(left=", this.left, ", top=");
        sb.append(this.top);
        sb.append(", right=");
        sb.append(this.right);
        sb.append(", bottom=");
        sb.append(this.bottom);
        sb.append(')');
        return sb.toString();
    }
}
