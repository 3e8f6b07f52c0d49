package com.pelnetec.talnenia.tools.util.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.crop.RotatedBitmap;

/** Decoding, rotating and writing of the bitmaps the crop screen works on. */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * Decodes the image at uri, sampled down by a power of two until it fits reqWidth x reqHeight.
     * The result's degrees field carries the sample size used.
     */
    public static RotatedBitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(resolver, uri, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new RuntimeException("Failed to decode image: " + uri);
        }
        int sampleSize = 1;
        while (bounds.outWidth / (sampleSize * 2) >= reqWidth || bounds.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(resolver, uri, options);
        if (bitmap == null) {
            throw new RuntimeException("Failed to decode image: " + uri);
        }
        return new RotatedBitmap(bitmap, sampleSize);
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            throw new RuntimeException("Failed to load image: " + uri, e);
        }
    }

    /** The file behind uri: its path for file uris, the media store's data column for content uris. */
    public static File getFileFromUri(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    if (path != null) {
                        return new File(path);
                    }
                }
            } catch (RuntimeException ignored) {
                // providers without a data column fall through to the uri's own path
            }
        }
        return new File(uri.getPath() == null ? "" : uri.getPath());
    }

    /** The bitmap turned clockwise by degrees (the same bitmap when degrees is a multiple of 360). */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Scales bitmap as the request size option asks (NONE and SAMPLING keep it as it is). */
    public static Bitmap resize(Bitmap bitmap, int reqWidth, int reqHeight, CropImageView.RequestSizeOptions option) {
        if (reqWidth <= 0 || reqHeight <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        switch (option) {
            case RESIZE_EXACT:
                return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
            case RESIZE_FIT:
            case RESIZE_INSIDE: {
                float scale = Math.min(reqWidth / (float) width, reqHeight / (float) height);
                // RESIZE_INSIDE only shrinks; RESIZE_FIT also enlarges.
                if (scale >= 1f && option == CropImageView.RequestSizeOptions.RESIZE_INSIDE) {
                    return bitmap;
                }
                return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
            }
            default:
                return bitmap;
        }
    }

    /** Writes bitmap to uri as a JPEG of the given quality. */
    public static void writeBitmapToUri(Context context, Bitmap bitmap, Uri uri, int quality) throws IOException {
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            if (out == null) {
                throw new FileNotFoundException("No output stream for " + uri);
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }
}
