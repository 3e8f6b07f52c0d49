/*
 * Immutable outcome of a background image load: either a bitmap with sample size and rotation, or
 * the source uri with an error.
 */
package app.crop;

import android.graphics.Bitmap;
import android.net.Uri;

public final class CropResult {
    public final Bitmap bitmap;
    public final Uri uri;
    public final Exception error;
    public final int sampleSize;
    public final int rotation;

    public CropResult(Uri uri, Bitmap bitmap, int sampleSize, int rotation) {
        this.uri = uri;
        this.bitmap = bitmap;
        this.sampleSize = sampleSize;
        this.rotation = rotation;
        this.error = null;
    }

    /**
     * The error form leaves bitmap null, so CropTask's null check skips recycling it.
     */
    public CropResult(Uri uri, Exception error) {
        this.uri = uri;
        this.bitmap = null;
        this.sampleSize = 0;
        this.rotation = 0;
        this.error = error;
    }
}
