package com.pelnetec.talnenia.tools.util.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.crop.CropHandle;
import app.crop.HandleConstraints;

/**
 * Draws the crop window over the image (dimmed outside, border, corner marks and guidelines) and
 * lets the user move it by its centre or resize it by its corners and sides.
 */
public final class CropOverlayView extends View {
    public final CropWindowState cropWindowHandler = new CropWindowState();

    private final RectF imageBounds = new RectF();
    private final float[] boundsPoints = new float[8];
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private final Path path = new Path();
    private final float touchRadius;
    private final float snapMargin;
    private final float cornerLength;

    private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    private boolean fixAspectRatio;
    private float aspectRatio = 1f;
    private boolean initialized;
    private HandleConstraints moveHandler;

    public CropOverlayView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        snapMargin = 3 * density;
        cornerLength = 14 * density;
        cropWindowHandler.minWindowWidth = 42 * density;
        cropWindowHandler.minWindowHeight = 42 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(0xAAFFFFFF);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(3 * density);
        cornerPaint.setColor(Color.WHITE);
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setStrokeWidth(density);
        guidelinePaint.setColor(0xAAFFFFFF);
        backgroundPaint.setColor(0x77000000);
    }

    public void setOptions(CropImageOptions options) {
        guidelines = options.guidelines;
        fixAspectRatio = options.fixAspectRatio;
        aspectRatio = options.aspectRatioX / (float) options.aspectRatioY;
        initialized = false;
        invalidate();
    }

    public RectF getCropWindowRect() {
        return cropWindowHandler.getRect();
    }

    public void setCropWindowRect(RectF rect) {
        cropWindowHandler.setRect(rect);
    }

    /**
     * The image as shown: its four corners (x,y pairs) in view pixels, within a view of the given
     * size. The first call places the crop window.
     */
    public void setImageBounds(int viewWidth, int viewHeight, float[] points) {
        System.arraycopy(points, 0, boundsPoints, 0, 8);
        float left = Math.min(Math.min(points[0], points[2]), Math.min(points[4], points[6]));
        float top = Math.min(Math.min(points[1], points[3]), Math.min(points[5], points[7]));
        float right = Math.max(Math.max(points[0], points[2]), Math.max(points[4], points[6]));
        float bottom = Math.max(Math.max(points[1], points[3]), Math.max(points[5], points[7]));
        imageBounds.set(Math.max(0, left), Math.max(0, top), Math.min(viewWidth, right), Math.min(viewHeight, bottom));
        cropWindowHandler.maxWindowWidth = imageBounds.width();
        cropWindowHandler.maxWindowHeight = imageBounds.height();
        if (!initialized && imageBounds.width() > 0 && imageBounds.height() > 0) {
            initialized = true;
            resetCropWindow();
        }
        invalidate();
    }

    /** Places the window afresh at the next setImageBounds (a new image or view size). */
    public void resetCropWindowOnLayout() {
        initialized = false;
    }

    /** The image pixels per view pixel, for the result size limits. */
    public void setScale(float scaleX, float scaleY) {
        cropWindowHandler.scaleX = scaleX;
        cropWindowHandler.scaleY = scaleY;
    }

    /** Centres the largest window (10% in from the image's sides; of the fixed ratio when set). */
    public void resetCropWindow() {
        RectF b = imageBounds;
        float width = b.width() * 0.8f;
        float height = b.height() * 0.8f;
        if (fixAspectRatio) {
            if (width / height > aspectRatio) {
                width = height * aspectRatio;
            } else {
                height = width / aspectRatio;
            }
        }
        float cx = b.centerX();
        float cy = b.centerY();
        cropWindowHandler.setRect(new RectF(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized) {
            return;
        }
        RectF r = cropWindowHandler.getRect();
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(imageBounds, Path.Direction.CW);
        path.addRect(r, Path.Direction.CW);
        canvas.drawPath(path, backgroundPaint);
        if (guidelines == CropImageView.Guidelines.ON || (guidelines == CropImageView.Guidelines.ON_TOUCH && moveHandler != null)) {
            float w = r.width() / 3;
            float h = r.height() / 3;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(r.left + w * i, r.top, r.left + w * i, r.bottom, guidelinePaint);
                canvas.drawLine(r.left, r.top + h * i, r.right, r.top + h * i, guidelinePaint);
            }
        }
        canvas.drawRect(r, borderPaint);
        float c = cornerLength;
        canvas.drawLine(r.left, r.top, r.left + c, r.top, cornerPaint);
        canvas.drawLine(r.left, r.top, r.left, r.top + c, cornerPaint);
        canvas.drawLine(r.right, r.top, r.right - c, r.top, cornerPaint);
        canvas.drawLine(r.right, r.top, r.right, r.top + c, cornerPaint);
        canvas.drawLine(r.left, r.bottom, r.left + c, r.bottom, cornerPaint);
        canvas.drawLine(r.left, r.bottom, r.left, r.bottom - c, cornerPaint);
        canvas.drawLine(r.right, r.bottom, r.right - c, r.bottom, cornerPaint);
        canvas.drawLine(r.right, r.bottom, r.right, r.bottom - c, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !initialized) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                CropHandle handle = handleAt(event.getX(), event.getY());
                moveHandler = handle == null ? null : new HandleConstraints(handle, cropWindowHandler, event.getX(), event.getY());
                if (moveHandler == null) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (moveHandler != null) {
                    move(event.getX() + moveHandler.touchOffset.x, event.getY() + moveHandler.touchOffset.y);
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moveHandler != null) {
                    moveHandler = null;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    invalidate();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** The corner or side within touch reach of (x, y), else CENTER inside the window, else null. */
    private CropHandle handleAt(float x, float y) {
        RectF r = cropWindowHandler.getRect();
        boolean nearLeft = Math.abs(x - r.left) <= touchRadius;
        boolean nearRight = Math.abs(x - r.right) <= touchRadius;
        boolean nearTop = Math.abs(y - r.top) <= touchRadius;
        boolean nearBottom = Math.abs(y - r.bottom) <= touchRadius;
        boolean inX = x > r.left && x < r.right;
        boolean inY = y > r.top && y < r.bottom;
        if (nearLeft && nearTop) return CropHandle.TOP_LEFT;
        if (nearRight && nearTop) return CropHandle.TOP_RIGHT;
        if (nearLeft && nearBottom) return CropHandle.BOTTOM_LEFT;
        if (nearRight && nearBottom) return CropHandle.BOTTOM_RIGHT;
        if (inX && inY && r.width() > 2 * touchRadius && r.height() > 2 * touchRadius
                && !nearLeft && !nearRight && !nearTop && !nearBottom) return CropHandle.CENTER;
        if (nearLeft && inY) return CropHandle.LEFT;
        if (nearRight && inY) return CropHandle.RIGHT;
        if (nearTop && inX) return CropHandle.TOP;
        if (nearBottom && inX) return CropHandle.BOTTOM;
        if (inX && inY) return CropHandle.CENTER;
        return null;
    }

    private void move(float x, float y) {
        RectF r = cropWindowHandler.getRect();
        RectF b = imageBounds;
        HandleConstraints h = moveHandler;
        float ratio = fixAspectRatio ? aspectRatio : 0f;
        int w = getWidth();
        int hgt = getHeight();
        switch (h.handle) {
            case CENTER: {
                float dx = x - r.centerX();
                float dy = y - r.centerY();
                dx = Math.max(b.left - r.left, Math.min(b.right - r.right, dx));
                dy = Math.max(b.top - r.top, Math.min(b.bottom - r.bottom, dy));
                r.offset(dx, dy);
                break;
            }
            case TOP_LEFT:
                h.moveLeftEdge(r, x, b, snapMargin, ratio, true, false);
                if (ratio > 0) r.top = r.bottom - r.width() / ratio; else h.moveTopEdge(r, y, b, snapMargin, 0f, false, false);
                break;
            case TOP_RIGHT:
                h.moveRightEdge(r, x, b, w, snapMargin, ratio, true, false);
                if (ratio > 0) r.top = r.bottom - r.width() / ratio; else h.moveTopEdge(r, y, b, snapMargin, 0f, false, false);
                break;
            case BOTTOM_LEFT:
                h.moveLeftEdge(r, x, b, snapMargin, ratio, false, true);
                if (ratio > 0) r.bottom = r.top + r.width() / ratio; else h.moveBottomEdge(r, y, b, hgt, snapMargin, 0f, false, false);
                break;
            case BOTTOM_RIGHT:
                h.moveRightEdge(r, x, b, w, snapMargin, ratio, false, true);
                if (ratio > 0) r.bottom = r.top + r.width() / ratio; else h.moveBottomEdge(r, y, b, hgt, snapMargin, 0f, false, false);
                break;
            case LEFT:
                h.moveLeftEdge(r, x, b, snapMargin, ratio, true, true);
                if (ratio > 0) HandleConstraints.fitHeightToRatio(r, b, ratio);
                break;
            case RIGHT:
                h.moveRightEdge(r, x, b, w, snapMargin, ratio, true, true);
                if (ratio > 0) HandleConstraints.fitHeightToRatio(r, b, ratio);
                break;
            case TOP:
                h.moveTopEdge(r, y, b, snapMargin, ratio, true, true);
                if (ratio > 0) HandleConstraints.fitWidthToRatio(r, b, ratio);
                break;
            case BOTTOM:
                h.moveBottomEdge(r, y, b, hgt, snapMargin, ratio, true, true);
                if (ratio > 0) HandleConstraints.fitWidthToRatio(r, b, ratio);
                break;
            default:
                break;
        }
        cropWindowHandler.setRect(r);
    }
}
