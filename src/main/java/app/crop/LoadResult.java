/*
 * Holds one outcome of loading an image: a decoded bitmap, a saved uri, or an error. Each
 * constructor fills one of these and leaves the other two null.
 */
package app.crop;

import android.graphics.Bitmap;
import android.net.Uri;

public final class LoadResult {
    public final Bitmap bitmap;
    public final Uri uri;
    public final Exception error;
    public final int sampleSize;

    public LoadResult(Bitmap bitmap, int sampleSize) {
        this.bitmap = bitmap;
        this.uri = null;
        this.error = null;
        this.sampleSize = sampleSize;
    }

    public LoadResult(Uri uri, int sampleSize) {
        this.bitmap = null;
        this.uri = uri;
        this.error = null;
        this.sampleSize = sampleSize;
    }

    /**
     * The boolean is not read; an error result always reports a sample size of 1.
     */
    public LoadResult(Exception error, boolean ignored) {
        this.bitmap = null;
        this.uri = null;
        this.error = error;
        this.sampleSize = 1;
    }
}
