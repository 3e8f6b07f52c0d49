/*
 * Immutable box for one element on a fixed-layout page, given by left, top, width and height as
 * doubles plus an image flag. isValid tests only the numbers, while equals, hashCode and toString
 * cover all five fields.
 */
package app.reader5;

import app.text2.TextUtils2;
import ui.layout.HashUtils;

public final class ReaderFixedElementGeometry {
    public final double left;
    public final double top;
    public final double width;
    public final double height;
    public final boolean containsImage;

    public ReaderFixedElementGeometry(double left, double top, double width, double height, boolean containsImage) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.containsImage = containsImage;
    }

    /**
     * Every coordinate must be finite, because Math.abs of NaN or of an infinity fails the <=
     * Double.MAX_VALUE test, and width and height must be above zero. Left and top may be zero or
     * negative, so (-5, 0, 10, 20) passes while a zero width fails; containsImage plays no part.
     */
    public final boolean isValid() {
        return Math.abs(this.left) <= Double.MAX_VALUE && Math.abs(this.top) <= Double.MAX_VALUE && Math.abs(this.width) <= Double.MAX_VALUE && Math.abs(this.height) <= Double.MAX_VALUE && this.width > 0.0d && this.height > 0.0d;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReaderFixedElementGeometry)) {
            return false;
        }
        ReaderFixedElementGeometry readerFixedElementGeometry = (ReaderFixedElementGeometry) obj;
        return Double.compare(this.left, readerFixedElementGeometry.left) == 0 && Double.compare(this.top, readerFixedElementGeometry.top) == 0 && Double.compare(this.width, readerFixedElementGeometry.width) == 0 && Double.compare(this.height, readerFixedElementGeometry.height) == 0 && this.containsImage == readerFixedElementGeometry.containsImage;
    }

    public final int hashCode() {
        // Folds left, top, width and height in that order with multiplier 31, then adds
        // containsImage's hash, so two boxes that differ only in that flag hash differently.
        return Boolean.hashCode(this.containsImage) + HashUtils.mixDouble(this.height, HashUtils.mixDouble(this.width, HashUtils.mixDouble(this.top, Double.hashCode(this.left) * 31, 31), 31), 31);
    }

    public final String toString() {
        StringBuilder sb = TextUtils2.newBuilder("ReaderFixedElementGeometry(left=", this.left, ", top=");
        sb.append(this.top);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(", containsImage=");
        sb.append(this.containsImage);
        sb.append(')');
        return sb.toString();
    }
}
