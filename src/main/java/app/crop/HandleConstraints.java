/*
 * Constrains the dragging of one crop-window handle. The constructor turns the window state into
 * minimum and maximum width and height in view units. It also records the offset between the touch
 * point and the grabbed edge, corner or center. Each move*Edge method takes a proposed coordinate
 * for one edge, damps it past 0 or the baseline, snaps it to the boundary within snapMargin, and
 * clamps the size. When an aspect ratio is set, it also bounds the edge so the implied other
 * dimension fits. It writes only that edge and may change touchOffset, which persists between
 * calls. The static fit helpers resize one dimension to match a ratio and shift the rect back
 * inside the boundary.
 */
package app.crop;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public final class HandleConstraints {
    public final CropHandle handle;
    public final float minWidth;
    public final float minHeight;
    public final float maxWidth;
    public final float maxHeight;
    /**
     * This is the distance from the touch to the handle's reference point; the move methods keep
     * adjusting it while the touch overshoots.
     */
    public final PointF touchOffset;

    public HandleConstraints(CropHandle handle, com.pelnetec.talnenia.tools.util.crop.CropWindowState options, float touchX, float touchY) {
        this.touchOffset = new PointF();
        this.handle = handle;
        // The result limits are divided by the scale to put them in view units, then combined with
        // the window limits. For example, minWindowWidth 50, minResultWidth 200 and scaleX 2 give
        // a minimum width of max(50, 100) = 100, while the maxima take the smaller of the two.
        this.minWidth = java.lang.Math.max(options.minWindowWidth, options.minResultWidth / options.scaleX);
        this.minHeight = java.lang.Math.max(options.minWindowHeight, options.minResultHeight / options.scaleY);
        this.maxWidth = java.lang.Math.min(options.maxWindowWidth, options.maxResultWidth / options.scaleX);
        this.maxHeight = java.lang.Math.min(options.maxWindowHeight, options.maxResultHeight / options.scaleY);

        RectF cropRect = options.getRect();
        float offsetX = 0.0f;
        float offsetY = 0.0f;

        // Corners record both offsets, side edges only x, top and bottom only y, and CENTER uses
        // the rect's center. For TOP_LEFT with the left edge at 100 and a touch at x 110, offsetX
        // is -10.
        switch (handle) {
            case TOP_LEFT:
                offsetX = cropRect.left - touchX;
                offsetY = cropRect.top - touchY;
                break;
            case TOP_RIGHT:
                offsetX = cropRect.right - touchX;
                offsetY = cropRect.top - touchY;
                break;
            case BOTTOM_LEFT:
                offsetX = cropRect.left - touchX;
                offsetY = cropRect.bottom - touchY;
                break;
            case BOTTOM_RIGHT:
                offsetX = cropRect.right - touchX;
                offsetY = cropRect.bottom - touchY;
                break;
            case LEFT:
                offsetX = cropRect.left - touchX;
                break;
            case RIGHT:
                offsetX = cropRect.right - touchX;
                break;
            case TOP:
                offsetY = cropRect.top - touchY;
                break;
            case BOTTOM:
                offsetY = cropRect.bottom - touchY;
                break;
            case CENTER:
                offsetX = cropRect.centerX() - touchX;
                offsetY = cropRect.centerY() - touchY;
                break;
            default:
                break;
        }

        this.touchOffset.x = offsetX;
        this.touchOffset.y = offsetY;
    }

    /**
     * Sets the width to height * ratio while keeping the horizontal center, then shifts the rect
     * into the boundary. Height 50 and width 100 at ratio 1 on 0..100 insets 25 per side, giving
     * 25..75. A rect wider than the boundary ends flush with the right side and overflows on the
     * left.
     */
    public static void fitWidthToRatio(RectF rect, RectF boundary, float aspectRatio) {
        float curHeight = rect.height();
        float targetWidth = curHeight * aspectRatio;
        rect.inset((rect.width() - targetWidth) / 2.0f, 0.0f);

        if (rect.left < boundary.left) {
            rect.offset(boundary.left - rect.left, 0.0f);
        }
        if (rect.right > boundary.right) {
            rect.offset(boundary.right - rect.right, 0.0f);
        }
    }

    /**
     * This is the vertical mirror of fitWidthToRatio: the height becomes width / ratio around the
     * same center, then the rect shifts into the boundary, ending flush with the bottom if it is
     * still too tall.
     */
    public static void fitHeightToRatio(RectF rect, RectF boundary, float aspectRatio) {
        float curWidth = rect.width();
        float targetHeight = curWidth / aspectRatio;
        rect.inset(0.0f, (rect.height() - targetHeight) / 2.0f);

        if (rect.top < boundary.top) {
            rect.offset(0.0f, boundary.top - rect.top);
        }
        if (rect.bottom > boundary.bottom) {
            rect.offset(0.0f, boundary.bottom - rect.bottom);
        }
    }

    /**
     * Computes the new left edge for a drag to x and writes only rect.left. rect.right stays
     * fixed, and with a ratio the implied height, width / ratio, is only checked, never written.
     */
    public final void moveLeftEdge(RectF rect, float x, RectF boundary, float snapMargin, float aspectRatio, boolean topConstrained, boolean bottomConstrained) {
        PointF offset = this.touchOffset;

        // Past 0 the drag is damped. For example, x -21 becomes -20 and touchOffset.x grows by 20
        // / 1.1, about 18.2.
        if (x < 0.0f) {
            x /= 1.05f;
            offset.x -= x / 1.1f;
        }

        // An overshoot past the boundary adds half of it to touchOffset.x, so the stored offset
        // keeps growing while the drag stays outside.
        if (x < boundary.left) {
            offset.x -= (x - boundary.left) / 2.0f;
        }

        if (x - boundary.left < snapMargin) {
            x = boundary.left;
        }

        float currentWidth = rect.right - x;
        // The minimum is applied before the maximum, so if minWidth exceeds maxWidth the maximum
        // wins.
        if (currentWidth < this.minWidth) {
            x = rect.right - this.minWidth;
        }

        currentWidth = rect.right - x;
        if (currentWidth > this.maxWidth) {
            x = rect.right - this.maxWidth;
        }

        // Snapping runs again because the clamps can move x. Any x left of boundary.left also
        // counts as inside the margin, so from here on x is never less than boundary.left.
        if (x - boundary.left < snapMargin) {
            x = boundary.left;
        }

        // With a ratio, the width is also bounded by the height limits. A minHeight of 100 at
        // ratio 1.5 keeps the width at least 150, unless that would cross boundary.left.
        if (aspectRatio > 0.0f) {
            float height = (rect.right - x) / aspectRatio;

            if (height < this.minHeight) {
                x = java.lang.Math.max(boundary.left, rect.right - (this.minHeight * aspectRatio));
                height = (rect.right - x) / aspectRatio;
            }

            if (height > this.maxHeight) {
                x = java.lang.Math.max(boundary.left, rect.right - (this.maxHeight * aspectRatio));
                height = (rect.right - x) / aspectRatio;
            }

            // With one side held, topConstrained limits the height to rect.bottom - boundary.top
            // and bottomConstrained limits it to boundary.bottom - rect.top. With both held, the
            // full boundary height bounds it, so a height of 400 at ratio 1.5 caps the width at
            // 600.
            if (!topConstrained || !bottomConstrained) {
                if (topConstrained && rect.bottom - height < boundary.top) {
                    x = java.lang.Math.max(boundary.left, rect.right - ((rect.bottom - boundary.top) * aspectRatio));
                    height = (rect.right - x) / aspectRatio;
                }

                if (bottomConstrained && rect.top + height > boundary.bottom) {
                    x = java.lang.Math.max(x, java.lang.Math.max(boundary.left, rect.right - ((boundary.bottom - rect.top) * aspectRatio)));
                }
            } else {
                x = java.lang.Math.max(
                        x, java.lang.Math.max(boundary.left, rect.right - boundary.height() * aspectRatio));
            }
        }

        rect.left = x;
    }

    /**
     * Mirrors moveLeftEdge for rect.right, with rect.left fixed: damping starts past baseline
     * instead of 0, and the bounds use min where the left edge uses max.
     */
    public final void moveRightEdge(RectF rect, float x, RectF boundary, int baseline, float snapMargin, float aspectRatio, boolean topConstrained, boolean bottomConstrained) {
        PointF offset = this.touchOffset;

        // For example, baseline 1000 and x 1021 give x 1020, and touchOffset.x drops by 20 / 1.1.
        if (x > baseline) {
            x = ((x - baseline) / 1.05f) + baseline;
            offset.x -= (x - baseline) / 1.1f;
        }

        if (x > boundary.right) {
            offset.x -= (x - boundary.right) / 2.0f;
        }

        if (boundary.right - x < snapMargin) {
            x = boundary.right;
        }

        float width = x - rect.left;
        if (width < this.minWidth) {
            x = rect.left + this.minWidth;
        }

        width = x - rect.left;
        if (width > this.maxWidth) {
            x = rect.left + this.maxWidth;
        }

        // An x beyond boundary.right also counts as inside the margin, and the ratio bounds only
        // take minimums with boundary.right, so the edge never ends past it.
        if (boundary.right - x < snapMargin) {
            x = boundary.right;
        }

        if (aspectRatio > 0.0f) {
            float height = (x - rect.left) / aspectRatio;

            if (height < this.minHeight) {
                x = java.lang.Math.min(boundary.right, rect.left + (this.minHeight * aspectRatio));
                height = (x - rect.left) / aspectRatio;
            }

            if (height > this.maxHeight) {
                x = java.lang.Math.min(boundary.right, rect.left + (this.maxHeight * aspectRatio));
                height = (x - rect.left) / aspectRatio;
            }

            // With both top and bottom held, the boundary height times the ratio caps the width,
            // measured from rect.left.
            if (topConstrained && bottomConstrained) {
                x = java.lang.Math.min(
                        x, java.lang.Math.min(boundary.right, rect.left + (boundary.height() * aspectRatio)));
            } else {
                if (topConstrained && rect.bottom - height < boundary.top) {
                    x = java.lang.Math.min(boundary.right, rect.left + ((rect.bottom - boundary.top) * aspectRatio));
                    height = (x - rect.left) / aspectRatio;
                }

                if (bottomConstrained && rect.top + height > boundary.bottom) {
                    x = java.lang.Math.min(x, java.lang.Math.min(boundary.right, rect.left + ((boundary.bottom - rect.top) * aspectRatio)));
                }
            }
        }

        rect.right = x;
    }

    /**
     * Vertical counterpart of moveLeftEdge for rect.top, with rect.bottom fixed. With a ratio, the
     * implied width (bottom - y) * ratio is checked against the width limits and the left and
     * right constraints.
     */
    public final void moveTopEdge(RectF rect, float y, RectF boundary, float snapMargin, float aspectRatio, boolean leftConstrained, boolean rightConstrained) {
        PointF offset = this.touchOffset;

        // Past 0 the drag is damped: y -21 becomes -20 and touchOffset.y grows by about 18.2.
        if (y < 0.0f) {
            y /= 1.05f;
            offset.y -= y / 1.1f;
        }

        if (y < boundary.top) {
            offset.y -= (y - boundary.top) / 2.0f;
        }

        if (y - boundary.top < snapMargin) {
            y = boundary.top;
        }

        float currentHeight = rect.bottom - y;
        if (currentHeight < this.minHeight) {
            y = rect.bottom - this.minHeight;
        }

        currentHeight = rect.bottom - y;
        if (currentHeight > this.maxHeight) {
            y = rect.bottom - this.maxHeight;
        }

        // Because a y above boundary.top also snaps, the top edge never ends above the boundary.
        if (y - boundary.top < snapMargin) {
            y = boundary.top;
        }

        if (aspectRatio > 0.0f) {
            float width = (rect.bottom - y) * aspectRatio;

            if (width < this.minWidth) {
                y = java.lang.Math.max(boundary.top, rect.bottom - (this.minWidth / aspectRatio));
                width = (rect.bottom - y) * aspectRatio;
            }

            if (width > this.maxWidth) {
                y = java.lang.Math.max(boundary.top, rect.bottom - (this.maxWidth / aspectRatio));
                width = (rect.bottom - y) * aspectRatio;
            }

            // With both sides held, y cannot rise past rect.bottom minus the boundary width /
            // ratio.
            if (leftConstrained && rightConstrained) {
                y = java.lang.Math.max(y, java.lang.Math.max(boundary.top, rect.bottom - boundary.width() / aspectRatio));
            } else {
                if (leftConstrained && rect.right - width < boundary.left) {
                    y = java.lang.Math.max(boundary.top, rect.bottom - ((rect.right - boundary.left) / aspectRatio));
                    width = (rect.bottom - y) * aspectRatio;
                }

                if (rightConstrained && rect.left + width > boundary.right) {
                    y = java.lang.Math.max(y, java.lang.Math.max(boundary.top, rect.bottom - ((boundary.right - rect.left) / aspectRatio)));
                }
            }
        }

        rect.top = y;
    }

    /**
     * Vertical counterpart of moveRightEdge for rect.bottom, damped past baseline. y never ends
     * below boundary.bottom.
     */
    public final void moveBottomEdge(RectF rect, float y, RectF boundary, int baseline, float snapMargin, float aspectRatio, boolean leftConstrained, boolean rightConstrained) {
        PointF offset = this.touchOffset;

        if (y > baseline) {
            y = ((y - baseline) / 1.05f) + baseline;
            offset.y -= (y - baseline) / 1.1f;
        }

        if (y > boundary.bottom) {
            offset.y -= (y - boundary.bottom) / 2.0f;
        }

        if (boundary.bottom - y < snapMargin) {
            y = boundary.bottom;
        }

        float height = y - rect.top;
        if (height < this.minHeight) {
            y = rect.top + this.minHeight;
        }

        height = y - rect.top;
        if (height > this.maxHeight) {
            y = rect.top + this.maxHeight;
        }

        if (boundary.bottom - y < snapMargin) {
            y = boundary.bottom;
        }

        if (aspectRatio > 0.0f) {
            float width = (y - rect.top) * aspectRatio;

            if (width < this.minWidth) {
                y = java.lang.Math.min(boundary.bottom, rect.top + (this.minWidth / aspectRatio));
                width = (y - rect.top) * aspectRatio;
            }

            if (width > this.maxWidth) {
                y = java.lang.Math.min(boundary.bottom, rect.top + (this.maxWidth / aspectRatio));
                width = (y - rect.top) * aspectRatio;
            }

            // With both sides held, the height is capped at the boundary width / ratio, measured
            // from rect.top.
            if (leftConstrained && rightConstrained) {
                y = java.lang.Math.min(y, java.lang.Math.min(boundary.bottom, rect.top + (boundary.width() / aspectRatio)));
            } else {
                if (leftConstrained && rect.right - width < boundary.left) {
                    y = java.lang.Math.min(boundary.bottom, rect.top + ((rect.right - boundary.left) / aspectRatio));
                    width = (y - rect.top) * aspectRatio;
                }

                if (rightConstrained && rect.left + width > boundary.right) {
                    y = java.lang.Math.min(y, java.lang.Math.min(boundary.bottom, rect.top + ((boundary.right - rect.left) / aspectRatio)));
                }
            }
        }

        rect.bottom = y;
    }

    static {
        new Matrix();
    }
}
