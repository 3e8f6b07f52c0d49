/*
 * Immutable band placed by top and left with a width; value equality, the hash and the text form
 * cover those three values and the constant height.
 */
package app.reader5;

import app.text2.TextUtils2;
import ui.layout.HashUtils;

public final class Stripe {
    public final double top;
    public final double left;
    public final double width;

    // Every stripe is 26.0 high, so the height is not stored.
    public Stripe(double top, double left, double width) {
        this.top = top;
        this.left = left;
        this.width = width;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Stripe)) {
            return false;
        }
        Stripe stripe = (Stripe) obj;
        // Only top, left and width can differ between stripes, so those three decide equality
        // under Double.compare.
        return Double.compare(this.top, stripe.top) == 0 && Double.compare(26.0d, 26.0d) == 0 && Double.compare(this.left, stripe.left) == 0 && Double.compare(this.width, stripe.width) == 0;
    }

    public final int hashCode() {
        // Folds top, the constant height, left and width in that order with multiplier 31, adding
        // width's hash last.
        return Double.hashCode(this.width) + HashUtils.mixDouble(this.left, HashUtils.mixDouble(26.0d, Double.hashCode(this.top) * 31, 31), 31);
    }

    public final String toString() {
        // The text form always prints height=26.0 beside the three stored fields.
        StringBuilder sb = TextUtils2.newBuilder("Stripe(top=", this.top, ", height=26.0, left=");
        sb.append(this.left);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(')');
        return sb.toString();
    }
}
