package com.pelnetec.talnenia.tools.util.crop;

import android.graphics.RectF;

/**
 * The crop window (in view pixels) and its size limits. Window limits are in view pixels, result
 * limits in image pixels; scaleX/scaleY are image pixels per view pixel.
 */
public final class CropWindowState {
    private final RectF rect = new RectF();
    public float minWindowWidth;
    public float minWindowHeight;
    public float maxWindowWidth;
    public float maxWindowHeight;
    public float minResultWidth = 40;
    public float minResultHeight = 40;
    public float maxResultWidth = 99999;
    public float maxResultHeight = 99999;
    public float scaleX = 1;
    public float scaleY = 1;

    public RectF getRect() {
        return new RectF(rect);
    }

    public void setRect(RectF r) {
        rect.set(r);
    }
}
