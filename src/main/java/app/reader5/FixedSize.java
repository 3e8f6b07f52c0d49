/*
 * Immutable width and height as doubles, with a validity test plus value equality, a hash and a
 * text form.
 */
package app.reader5;

import app.text2.TextUtils2;

public final class FixedSize {
    public final double width;
    public final double height;

    public FixedSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Math.abs(v) <= Double.MAX_VALUE fails for NaN and both infinities, so only finite, strictly
     * positive sizes pass: (0, 10) and (NaN, 1) are rejected, while (1.5, 2) is accepted.
     */
    public final boolean isValid() {
        return Math.abs(this.width) <= Double.MAX_VALUE && Math.abs(this.height) <= Double.MAX_VALUE && this.width > 0.0d && this.height > 0.0d;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FixedSize)) {
            return false;
        }
        FixedSize fixedSize = (FixedSize) obj;
        // Equality ignores isValid, so invalid sizes still compare by value.
        return Double.compare(this.width, fixedSize.width) == 0 && Double.compare(this.height, fixedSize.height) == 0;
    }

    public final int hashCode() {
        return Double.hashCode(this.height) + (Double.hashCode(this.width) * 31);
    }

    public final String toString() {
        StringBuilder sb = TextUtils2.newBuilder("FixedSize(width=", this.width, ", height=");
        sb.append(this.height);
        sb.append(')');
        return sb.toString();
    }
}
