/*
 * A custom-drawn on/off toggle view. performClick flips the state through setState, which redraws
 * and reports the new value to the ToggleListener. onTouchEvent refuses touches while the view is
 * disabled or not slideable, so no click reaches performClick then. onMeasure asks for 48 by 28 dp
 * plus padding, and onDraw paints the track and the thumb inside the padded area.
 */
package com.pelnetec.talnenia.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import widget.ToggleListener;

/**
 * An on/off switch: a rounded track with a round thumb at its start (off) or end (on). A tap
 * switches it while it is enabled and slideable. Every change of state, from a tap or from
 * setState, is told to the slide listener.
 */
public class SlideSwitch extends View {

  private static final int COLOR_ON = Color.parseColor("#FF3478F6");
  private static final int COLOR_OFF = Color.parseColor("#FFD1D1D6");

  /**
   * One Paint serves both the track and the thumb; onDraw sets its color before each shape.
   */
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF track = new RectF();
  private boolean state;
  private boolean slideable = true;
  private ToggleListener slideListener;

  public SlideSwitch(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Being clickable lets the base onTouchEvent turn a tap into performClick.
    setClickable(true);
  }

  public boolean getState() {
    return state;
  }

  public void setState(boolean state) {
    this.state = state;
    invalidate();
    if (slideListener != null) {
      // The listener hears every call, also when the value is unchanged and when the call comes
      // from code rather than a tap.
      slideListener.saveNotificationStatus(state);
    }
  }

  public boolean isSlideable() {
    return slideable;
  }

  public void setSlideable(boolean slideable) {
    this.slideable = slideable;
  }

  public void setSlideListener(ToggleListener listener) {
    slideListener = listener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning false declines the whole gesture, so no click and no state change follow.
    if (!isEnabled() || !slideable) {
      return false;
    }
    return super.onTouchEvent(event);
  }

  @Override
  public boolean performClick() {
    // A click listener set on the view runs before the flip, so it sees the old state.
    boolean handled = super.performClick();
    setState(!state);
    return handled;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    float density = getResources().getDisplayMetrics().density;
    // Example: at density 2 with no padding the wanted size is 96 by 56 px; resolveSize replaces
    // it with an exact spec or caps it at an at-most one.
    int width = resolveSize((int) (48 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
    int height = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float left = getPaddingLeft();
    float top = getPaddingTop();
    float right = getWidth() - getPaddingRight();
    float bottom = getHeight() - getPaddingBottom();
    // Nothing is drawn when the padding leaves no room.
    if (right <= left || bottom <= top) {
      return;
    }
    // Half the inner height, so both ends of the track are full semicircles.
    float radius = (bottom - top) / 2f;
    track.set(left, top, right, bottom);
    paint.setColor(state ? COLOR_ON : COLOR_OFF);
    canvas.drawRoundRect(track, radius, radius, paint);
    // Example: an inner height of 56 px at density 2 gives radius 28 and a 4 px inset, so the
    // thumb radius is 24.
    float inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    float thumbRadius = radius - inset;
    // The thumb centre sits one radius in from the left edge when off and from the right edge when
    // on.
    float cx = state ? right - radius : left + radius;
    paint.setColor(Color.WHITE);
    canvas.drawCircle(cx, top + radius, thumbRadius, paint);
  }
}
