/*
 * Rounds the corners of a bitmap for Glide. transform validates the requested size and takes an
 * ARGB_8888 bitmap of the source's size from Glide's pool. It paints the source onto that bitmap
 * through a bitmap shader, using rounded rectangles for the chosen corners and plain rectangles
 * elsewhere, so pixels outside the curves stay transparent. The radius, the derived diameter and
 * the corner type drive the drawing and also the cache identity: updateDiskCacheKey, equals and
 * hashCode all read those three fields, so two instances with the same values share cached
 * results.
 */
package app.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import app.parcel.TextBuilder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;

import java.security.MessageDigest;

/**
 * All three fields are final, so an instance's cache key and hash never change after construction.
 */
public final class RoundedCornersTransformation implements Transformation<Bitmap> {
    public final int radius;
    /**
     * Always twice radius: the side of the square box whose rounded rectangle yields one
     * quarter-circle corner, e.g. radius 20 gives a 40-pixel box.
     */
    public final int diameter;
    public final CornerType cornerType;

    /**
     * Only radius is configurable; the corner type is fixed to CornerType.ALL and diameter is
     * derived, so instances with equal radii are equal.
     */
    public RoundedCornersTransformation(int radius) {
        CornerType cornerType = CornerType.ALL;
        this.radius = radius;
        this.diameter = radius * 2;
        this.cornerType = cornerType;
    }

    @Override
    public final Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        // Glide's check accepts positive sizes or Target.SIZE_ORIGINAL, as the message states;
        // anything else fails before any bitmap is taken from the pool.
        if (!Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException(TextBuilder.concat("Cannot apply transformation on width: ", outWidth, outHeight, " or height: ", " less than or equal to zero and not Target.SIZE_ORIGINAL"));
        }
        // Drawing into a pooled bitmap avoids a fresh allocation; the result goes back to this
        // same pool through BitmapResource below.
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        Bitmap bitmap = resource.get();
        if (outWidth == Integer.MIN_VALUE) {
            bitmap.getWidth();
        }
        if (outHeight == Integer.MIN_VALUE) {
            bitmap.getHeight();
        }
        context.getApplicationContext();
        // The output always matches the source bitmap's width and height. Unlike getDirty, get
        // returns a cleared bitmap, so pixels that no shape covers stay transparent.
        Bitmap output = bitmapPool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Pooled bitmaps can arrive with alpha turned off; without this the transparent corners
        // could render opaque.
        output.setHasAlpha(true);
        // Copying the density keeps the result drawn at the same scale as the source.
        output.setDensity(bitmap.getDensity());
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Shader.TileMode tileMode = Shader.TileMode.CLAMP;
        // With this shader every shape fills with the source pixels at the same coordinates, so
        // overlapping shapes cover the image without shifting it; CLAMP only matters past the
        // bitmap's edge, which no shape reaches.
        paint.setShader(new BitmapShader(bitmap, tileMode, tileMode));
        // Float copies of the source size, used as the right and bottom edges of every shape.
        float width = bitmap.getWidth() - 0;
        float height = bitmap.getHeight() - 0;
        // Round only the requested corners and cover the remaining area with plain rectangles
        switch (this.cornerType.ordinal()) {
            // Rounds all four corners with one rounded rectangle over the whole image; the default
            // branch does the same for any ordinal not listed.
            case 0:
                canvas.drawRoundRect(new RectF(0.0f, 0.0f, width, height), this.radius, this.radius, paint);
                break;
            // Only the top-left corner is rounded. With radius 20 on a 100x80 bitmap, the rounded
            // box from 0,0 to 40,40 gives the curve and the strip from 0,20 to 20,80 fills below
            // it. The rectangle from 20,0 to 100,80 fills the rest, leaving only the area outside
            // the arc transparent.
            case 1: {
                RectF corner = new RectF(0.0f, 0.0f, this.diameter, this.diameter);
                int cornerRadius = this.radius;
                canvas.drawRoundRect(corner, cornerRadius, cornerRadius, paint);
                RectF side = new RectF(0.0f, this.radius, this.radius, height);
                canvas.drawRect(side, paint);
                canvas.drawRect(new RectF(this.radius, 0.0f, width, height), paint);
                break;
            }
            // Top-right only: the rounded box sits at the right edge, a rectangle covers
            // everything left of width minus radius, and a strip fills the area below the corner.
            case 2: {
                RectF corner = new RectF(width - this.diameter, 0.0f, width, this.diameter);
                int cornerRadius = this.radius;
                canvas.drawRoundRect(corner, cornerRadius, cornerRadius, paint);
                canvas.drawRect(new RectF(0.0f, 0.0f, width - this.radius, height), paint);
                canvas.drawRect(new RectF(width - this.radius, this.radius, width, height), paint);
                break;
            }
            // Bottom-left only, the top-left case mirrored vertically.
            case 3: {
                RectF corner = new RectF(0.0f, height - this.diameter, this.diameter, height);
                int cornerRadius = this.radius;
                canvas.drawRoundRect(corner, cornerRadius, cornerRadius, paint);
                canvas.drawRect(new RectF(0.0f, 0.0f, this.diameter, height - this.radius), paint);
                canvas.drawRect(new RectF(this.radius, 0.0f, width, height), paint);
                break;
            }
            // Bottom-right only: everything left of width minus radius is filled, plus the right
            // strip above the corner.
            case 4: {
                RectF corner = new RectF(width - this.diameter, height - this.diameter, width, height);
                int cornerRadius = this.radius;
                canvas.drawRoundRect(corner, cornerRadius, cornerRadius, paint);
                canvas.drawRect(new RectF(0.0f, 0.0f, width - this.radius, height), paint);
                canvas.drawRect(new RectF(width - this.radius, 0.0f, width, height - this.radius), paint);
                break;
            }
            // Both top corners: a full-width rounded band one diameter tall, with everything below
            // its midline filled square.
            case 5: {
                RectF corner = new RectF(0.0f, 0.0f, width, this.diameter);
                int cornerRadius = this.radius;
                canvas.drawRoundRect(corner, cornerRadius, cornerRadius, paint);
                canvas.drawRect(new RectF(0.0f, this.radius, width, height), paint);
                break;
            }
            // Both bottom corners, the top case mirrored.
            case 6: {
                RectF corner = new RectF(0.0f, height - this.diameter, width, height);
                int cornerRadius = this.radius;
                canvas.drawRoundRect(corner, cornerRadius, cornerRadius, paint);
                canvas.drawRect(new RectF(0.0f, 0.0f, width, height - this.radius), paint);
                break;
            }
            // Both left corners, using a full-height rounded band one diameter wide.
            case 7: {
                RectF corner = new RectF(0.0f, 0.0f, this.diameter, height);
                int cornerRadius = this.radius;
                canvas.drawRoundRect(corner, cornerRadius, cornerRadius, paint);
                canvas.drawRect(new RectF(this.radius, 0.0f, width, height), paint);
                break;
            }
            // Both right corners, the left case mirrored.
            case 8: {
                RectF corner = new RectF(width - this.diameter, 0.0f, width, height);
                int cornerRadius = this.radius;
                canvas.drawRoundRect(corner, cornerRadius, cornerRadius, paint);
                canvas.drawRect(new RectF(0.0f, 0.0f, width - this.radius, height), paint);
                break;
            }
            // The bottom band and the right band round every corner except top-left, which the
            // final rectangle squares off.
            case 9: {
                RectF corner = new RectF(0.0f, height - this.diameter, width, height);
                int cornerRadius = this.radius;
                canvas.drawRoundRect(corner, cornerRadius, cornerRadius, paint);
                RectF otherCorner = new RectF(width - this.diameter, 0.0f, width, height);
                int otherRadius = this.radius;
                canvas.drawRoundRect(otherCorner, otherRadius, otherRadius, paint);
                canvas.drawRect(new RectF(0.0f, 0.0f, width - this.radius, height - this.radius), paint);
                break;
            }
            // The left band and the bottom band round every corner except top-right, which stays
            // square.
            case 10: {
                RectF corner = new RectF(0.0f, 0.0f, this.diameter, height);
                int cornerRadius = this.radius;
                canvas.drawRoundRect(corner, cornerRadius, cornerRadius, paint);
                RectF otherCorner = new RectF(0.0f, height - this.diameter, width, height);
                int otherRadius = this.radius;
                canvas.drawRoundRect(otherCorner, otherRadius, otherRadius, paint);
                canvas.drawRect(new RectF(this.radius, 0.0f, width, height - this.radius), paint);
                break;
            }
            // The top band and the right band round every corner except bottom-left.
            case 11: {
                RectF corner = new RectF(0.0f, 0.0f, width, this.diameter);
                int cornerRadius = this.radius;
                canvas.drawRoundRect(corner, cornerRadius, cornerRadius, paint);
                RectF otherCorner = new RectF(width - this.diameter, 0.0f, width, height);
                int otherRadius = this.radius;
                canvas.drawRoundRect(otherCorner, otherRadius, otherRadius, paint);
                canvas.drawRect(new RectF(0.0f, this.radius, width - this.radius, height), paint);
                break;
            }
            // The top band and the left band round every corner except bottom-right.
            case 12: {
                RectF corner = new RectF(0.0f, 0.0f, width, this.diameter);
                int cornerRadius = this.radius;
                canvas.drawRoundRect(corner, cornerRadius, cornerRadius, paint);
                RectF otherCorner = new RectF(0.0f, 0.0f, this.diameter, height);
                int otherRadius = this.radius;
                canvas.drawRoundRect(otherCorner, otherRadius, otherRadius, paint);
                canvas.drawRect(new RectF(this.radius, this.radius, width, height), paint);
                break;
            }
            // Diagonal pair with top-left and bottom-right rounded; the two overlapping rectangles
            // fill everything else, squaring the top-right and bottom-left corners.
            case 13: {
                RectF corner = new RectF(0.0f, 0.0f, this.diameter, this.diameter);
                int cornerRadius = this.radius;
                canvas.drawRoundRect(corner, cornerRadius, cornerRadius, paint);
                RectF otherCorner = new RectF(width - this.diameter, height - this.diameter, width, height);
                int otherRadius = this.radius;
                canvas.drawRoundRect(otherCorner, otherRadius, otherRadius, paint);
                canvas.drawRect(new RectF(0.0f, this.radius, width - this.radius, height), paint);
                canvas.drawRect(new RectF(this.radius, 0.0f, width, height - this.radius), paint);
                break;
            }
            // The other diagonal, with top-right and bottom-left rounded and the remaining two
            // corners squared by the overlapping rectangles.
            case 14: {
                RectF corner = new RectF(width - this.diameter, 0.0f, width, this.diameter);
                int cornerRadius = this.radius;
                canvas.drawRoundRect(corner, cornerRadius, cornerRadius, paint);
                RectF otherCorner = new RectF(0.0f, height - this.diameter, this.diameter, height);
                int otherRadius = this.radius;
                canvas.drawRoundRect(otherCorner, otherRadius, otherRadius, paint);
                canvas.drawRect(new RectF(0.0f, 0.0f, width - this.radius, height - this.radius), paint);
                canvas.drawRect(new RectF(this.radius, this.radius, width, height), paint);
                break;
            }
            default:
                canvas.drawRoundRect(new RectF(0.0f, 0.0f, width, height), this.radius, this.radius, paint);
                break;
        }
        // When the pool supplied a different bitmap, it is wrapped so Glide returns it to the pool
        // once released; otherwise the incoming resource is returned unchanged.
        if (!bitmap.equals(output)) {
            return BitmapResource.obtain(output, bitmapPool);
        }
        return resource;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(("jp.wasabeef.glide.transformations.RoundedCornersTransformation.1" + this.radius + this.diameter + "0" + this.cornerType).getBytes(Key.CHARSET));
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof RoundedCornersTransformation)) {
            return false;
        }
        RoundedCornersTransformation roundedCornersTransformation = (RoundedCornersTransformation) obj;
        return roundedCornersTransformation.radius == this.radius && roundedCornersTransformation.diameter == this.diameter && roundedCornersTransformation.cornerType == this.cornerType;
    }

    @Override
    public final int hashCode() {
        return (this.cornerType.ordinal() * 10) + 425235636 + (this.radius * 10000) + (this.diameter * 1000);
    }

    @Override
    public final String toString() {
        return "RoundedTransformation(radius=" + this.radius + ", margin=0, diameter=" + this.diameter + ", cornerType=" + this.cornerType.name() + ")";
    }
}
