/*
 * Loads an image for the crop view off the main thread and delivers it back. The constructor
 * captures the context, the uri and a weak reference to the view, and derives a maximum decode
 * size from the screen. doInBackground decodes a sampled bitmap, reads its EXIF orientation and
 * wraps everything in a CropResult, turning any failure into an error result. onPostExecute then
 * does one of three things. It hands the image to the view and applies the activity's initial crop
 * rectangle and rotation, or it reports the error. If the view is gone or the task was cancelled,
 * it recycles the bitmap instead.
 */
package app.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.pelnetec.talnenia.tools.util.crop.CropImageActivity;
import com.pelnetec.talnenia.tools.util.crop.CropImageView;

import java.io.File;
import java.lang.ref.WeakReference;

public final class CropTask extends AsyncTask {
    public final int maxHeight;
    public final int maxWidth;
    /**
     * The reference is weak so a running task does not keep the view alive; onPostExecute checks
     * it for null.
     */
    public final WeakReference viewRef;
    public final Context context;
    public final Uri uri;

    public CropTask(com.pelnetec.talnenia.tools.util.crop.CropImageView view, Uri uri) {
        this.uri = uri;
        this.viewRef = new WeakReference(view);
        this.context = view.getContext();
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        float density = metrics.density;
        // On dense screens the limits shrink by the density. A 1080x1920 screen at density 2 gives
        // 540x960, while density 1 or below keeps the full pixel size.
        double scale = density > 1.0f ? 1.0f / density : 1.0;
        this.maxWidth = (int) (metrics.widthPixels * scale);
        this.maxHeight = (int) (metrics.heightPixels * scale);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        Void[] voids = (Void[]) params;
        Context ctx = this.context;
        Uri uri = this.uri;

        try {
            // Cancellation is checked before and after the decode, the slow step. A cancelled task
            // returns null and onPostExecute then does nothing.
            if (this.isCancelled()) {
                return null;
            }

            RotatedBitmap loaded = com.pelnetec.talnenia.tools.util.crop.BitmapUtils.decodeSampledBitmap(ctx, uri, this.maxWidth, this.maxHeight);
            if (this.isCancelled()) {
                return null;
            }

            Bitmap bitmap = loaded.bitmap;
            RotatedBitmap rotated;
            try {
                // Orientation is read from the file behind the uri. If no file exists or reading
                // fails, the rotation falls back to 0 instead of failing the load.
                File file = com.pelnetec.talnenia.tools.util.crop.BitmapUtils.getFileFromUri(ctx, uri);
                if (file.exists()) {
                    android.media.ExifInterface exif = new android.media.ExifInterface(file.getAbsolutePath());
                    // A missing tag reads as ORIENTATION_NORMAL, and any other value gives 0.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int degrees;
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        degrees = 180;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        degrees = 90;
                    } else if (orientation != ExifInterface.ORIENTATION_ROTATE_270) {
                        degrees = 0;
                    } else {
                        degrees = 270;
                    }
                    rotated = new RotatedBitmap(bitmap, degrees);
                } else {
                    rotated = new RotatedBitmap(bitmap, 0);
                }
            } catch (Exception ignored) {
                rotated = new RotatedBitmap(bitmap, 0);
            }

            return new CropResult(uri, rotated.bitmap, loaded.degrees, rotated.degrees);
        } catch (Exception e) {
            return new CropResult(uri, e);
        }
    }

    @Override
    public final void onPostExecute(Object resultObject) {
        CropResult result = (CropResult) resultObject;
        // A null result comes only from the cancellation checks in doInBackground.
        if (result == null) {
            return;
        }

        Exception error = result.error;
        if (!this.isCancelled()) {
            CropImageView view = (CropImageView) this.viewRef.get();
            if (view != null) {
                // The task reference is cleared before refreshLoadingState runs, so the refresh
                // sees no pending load.
                view.loadingTask = null;
                view.refreshLoadingState();
                if (error == null) {
                    view.setImage(result.bitmap, 0, result.uri, result.sampleSize, result.rotation);
                }

                // The listener is treated as the crop activity. On success, its initial crop
                // rectangle is applied if one is set, and its initial rotation only when it is not
                // negative, so -1 leaves rotation alone. On error, the activity finishes with that
                // error and code 1.
                CropCallback activity = view.imageLoadListener;
                if (activity != null) {
                    CropImageActivity cropActivity = (CropImageActivity) activity;
                    if (error == null) {
                        Rect cropRect = cropActivity.options.initialCropRect;
                        if (cropRect != null) {
                            cropActivity.cropImageView.setCropRect(cropRect);
                        }

                        int rotate = cropActivity.options.initialRotation;
                        if (rotate > -1) {
                            cropActivity.cropImageView.setRotatedDegrees(rotate);
                        }
                    } else {
                        cropActivity.finishWithResult(null, error, 1);
                    }
                }
                return;
            }
        }

        // the view is gone or the task was cancelled, so the bitmap is not used
        Bitmap bitmap = result.bitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
