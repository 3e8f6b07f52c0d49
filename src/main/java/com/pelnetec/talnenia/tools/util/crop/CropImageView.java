package com.pelnetec.talnenia.tools.util.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.crop.CropCallback;
import app.crop.CropTask;

/**
 * The picked image fitted into the view, with the crop window over it. The image is loaded off the
 * main thread by CropTask; getCroppedImage cuts the window's part out of it.
 */
public final class CropImageView extends FrameLayout {
    public enum Guidelines { OFF, ON_TOUCH, ON }

    public enum RequestSizeOptions { NONE, SAMPLING, RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT }

    /** The image load under way, null when none. */
    public CropTask loadingTask;
    /** Told (through CropTask) when the image has loaded or failed. */
    public CropCallback imageLoadListener;

    private final ImageView imageView;
    private final CropOverlayView overlayView;
    private final ProgressBar progressBar;
    private final Matrix imageMatrix = new Matrix();

    /** The decoded image before rotation, and the one shown (rotated by degreesRotated). */
    private Bitmap originalBitmap;
    private Bitmap bitmap;
    private Uri imageUri;
    private int sampleSize = 1;
    private int degreesRotated;
    private Rect pendingCropRect;

    public CropImageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        overlayView = new CropOverlayView(context);
        progressBar = new ProgressBar(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar.setVisibility(View.GONE);
    }

    public void setOptions(CropImageOptions options) {
        overlayView.setOptions(options);
    }

    /** Starts loading the image at uri; the listener hears when it is shown. */
    public void setImageUriAsync(Uri uri) {
        if (loadingTask != null) {
            loadingTask.cancel(true);
        }
        loadingTask = new CropTask(this, uri);
        loadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]); // the task reads its params as Void[]
        refreshLoadingState();
    }

    /** Shows the progress bar while an image load is under way. */
    public void refreshLoadingState() {
        progressBar.setVisibility(loadingTask != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows bitmap (decoded from uri at sampleSize), turned by degrees. imageResource is the
     * resource the bitmap came from, 0 for none.
     */
    public void setImage(Bitmap bitmap, int imageResource, Uri uri, int sampleSize, int degrees) {
        if (originalBitmap != null && originalBitmap != bitmap) {
            imageView.setImageBitmap(null);
            originalBitmap.recycle();
        }
        this.originalBitmap = bitmap;
        this.imageUri = uri;
        this.sampleSize = sampleSize;
        showRotated(degrees);
    }

    /** Turns the shown image to degrees (clockwise, from the decoded image) and resets the window. */
    public void setRotatedDegrees(int degrees) {
        if (originalBitmap != null && degrees != degreesRotated) {
            showRotated(degrees);
        }
    }

    public int getRotatedDegrees() {
        return degreesRotated;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    private void showRotated(int degrees) {
        degreesRotated = ((degrees % 360) + 360) % 360;
        Bitmap rotated = BitmapUtils.rotate(originalBitmap, degreesRotated);
        if (bitmap != null && bitmap != originalBitmap && bitmap != rotated) {
            imageView.setImageBitmap(null);
            bitmap.recycle();
        }
        bitmap = rotated;
        imageView.setImageBitmap(bitmap);
        overlayView.resetCropWindowOnLayout();
        applyImageMatrix();
    }

    /** Sets the crop window to rect, in pixels of the (rotated) full-size image. */
    public void setCropRect(Rect rect) {
        pendingCropRect = rect;
        applyImageMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            overlayView.resetCropWindowOnLayout();
        }
        applyImageMatrix();
    }

    /** Fits the image into the view (centred) and hands its bounds and scale to the overlay. */
    private void applyImageMatrix() {
        int width = getWidth();
        int height = getHeight();
        if (bitmap == null || width == 0 || height == 0) {
            return;
        }
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        imageView.setImageMatrix(imageMatrix);
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        imageMatrix.mapPoints(points);
        overlayView.setScale(sampleSize / scale, sampleSize / scale);
        overlayView.setImageBounds(width, height, points);
        if (pendingCropRect != null) {
            RectF window = new RectF(pendingCropRect.left / (float) sampleSize, pendingCropRect.top / (float) sampleSize,
                    pendingCropRect.right / (float) sampleSize, pendingCropRect.bottom / (float) sampleSize);
            imageMatrix.mapRect(window);
            overlayView.setCropWindowRect(window);
            pendingCropRect = null;
        }
        overlayView.invalidate();
    }

    /** The crop window in pixels of the shown (sampled, rotated) bitmap, kept inside it. */
    private Rect windowInBitmap() {
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        RectF r = overlayView.getCropWindowRect();
        inverse.mapRect(r);
        Rect rect = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
        if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        return rect;
    }

    /** The crop window in pixels of the full-size (rotated) image; null before an image is shown. */
    public Rect getCropRect() {
        if (bitmap == null) {
            return null;
        }
        Rect r = windowInBitmap();
        return new Rect(r.left * sampleSize, r.top * sampleSize, r.right * sampleSize, r.bottom * sampleSize);
    }

    /** The window's four corners (x,y pairs, clockwise from top left) in full-size image pixels. */
    public float[] getCropPoints() {
        Rect r = getCropRect();
        if (r == null) {
            return new float[8];
        }
        return new float[]{r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
    }

    /** The window's part of the image, sized as options asks; null before an image is shown. */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight, RequestSizeOptions options) {
        if (bitmap == null) {
            return null;
        }
        Rect r = windowInBitmap();
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        return BitmapUtils.resize(cropped, reqWidth, reqHeight, options);
    }
}
