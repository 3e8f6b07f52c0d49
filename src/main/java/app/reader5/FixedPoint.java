/*
 * Immutable pair of double coordinates with value equality, a hash and a text form.
 */
package app.reader5;

import app.text2.TextUtils2;

public final class FixedPoint {
    public final double x;
    public final double y;

    public FixedPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FixedPoint)) {
            return false;
        }
        FixedPoint fixedPoint = (FixedPoint) obj;
        // Double.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0, which matches
        // Double.hashCode, so equal points hash alike.
        return Double.compare(this.x, fixedPoint.x) == 0 && Double.compare(this.y, fixedPoint.y) == 0;
    }

    public final int hashCode() {
        // Combines the hashes as x*31 + y, so swapping x and y usually changes the hash.
        return Double.hashCode(this.y) + (Double.hashCode(this.x) * 31);
    }

    public final String toString() {
        StringBuilder sb = TextUtils2.newBuilder("FixedPoint(x=", this.x, ", y=");
        sb.append(this.y);
        sb.append(')');
        return sb.toString();
    }
}
