/*
 * Immutable width and height pair with value equality, so two instances with the same dimensions
 * are equal and hash alike.
 */
package app.qrlogin;

import app.parcel.TextBuilder;

public final class PreviewSize {
    public final int height;
    public final int width;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PreviewSize)) {
            return false;
        }
        PreviewSize qrPreviewSize = (PreviewSize) o;
        return this.width == qrPreviewSize.width && this.height == qrPreviewSize.height;
    }

    @Override
    public final int hashCode() {
        // The hash equals 31 * width + height. For 640x480 that is 19840 + 480 = 20320.
        return Integer.hashCode(this.height) + Integer.hashCode(this.width) * 31;
    }

    @Override
    public final String toString() {
        return TextBuilder.build("QrPreviewSize(width=", this.width, this.height, ", height=", ")");
    }
}
