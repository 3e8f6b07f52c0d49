/*
 * The constructor builds the row in code: the icon, then the text 4 dp after it. It then applies
 * each attribute of ATTRS only when the XML gives it. Later changes go straight to the children.
 */
package com.ralterix.lib.widget.group;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.StringRes;

/**
 * An icon followed by a text, side by side. The icon comes from android:src, the text from
 * android:text, android:textColor and android:textSize. The select status marks both children
 * selected, so selector drawables and color lists switch with it (check boxes, tabs).
 */
public class GroupImageTextLayout extends LinearLayout {

  // android:textSize, android:textColor, android:src, android:text (ascending ids)
  private static final int[] ATTRS = {
      android.R.attr.textSize, android.R.attr.textColor, android.R.attr.src, android.R.attr.text};

  private final ImageView imageView;
  private final TextView textView;
  private boolean selectStatus;

  public GroupImageTextLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Vertical centering is only a default; an android:gravity given in XML is kept.
    if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "gravity") == null) {
      setGravity(Gravity.CENTER_VERTICAL);
    }
    imageView = new ImageView(context);
    textView = new TextView(context);
    // 4 dp in pixels, e.g. 12 px at density 3. It is a start margin, so it flips side in
    // right-to-left layouts.
    int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    textParams.setMarginStart(gap);
    addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    addView(textView, textParams);

    TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
    int textSize = a.getDimensionPixelSize(0, -1);
    ColorStateList textColor = a.getColorStateList(1);
    Drawable icon = a.getDrawable(2);
    CharSequence text = a.getText(3);
    a.recycle();
    if (textSize > 0) {
      // The size is already in pixels; COMPLEX_UNIT_PX avoids scaling it twice. A missing size
      // reads -1 and keeps the default.
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
    if (textColor != null) {
      textView.setTextColor(textColor);
    }
    if (icon != null) {
      imageView.setImageDrawable(icon);
    }
    if (text != null) {
      textView.setText(text);
    }
  }

  public ImageView getImageView() {
    return imageView;
  }

  public TextView getTextView() {
    return textView;
  }

  public CharSequence getText() {
    return textView.getText();
  }

  public void setText(CharSequence text) {
    textView.setText(text);
  }

  public void setText(@StringRes int res) {
    textView.setText(res);
  }

  /**
   * A fixed color replaces any android:textColor state list, so the text stops following the
   * selected state.
   */
  public void setTextColor(int color) {
    textView.setTextColor(color);
  }

  /**
   * This only reflects setSelectStatus, not a direct setSelected call.
   */
  public boolean getSelectStatus() {
    return selectStatus;
  }

  /** Marks this layout and both children selected or not. */
  public void setSelectStatus(boolean selected) {
    selectStatus = selected;
    // ViewGroup passes setSelected on to both children.
    setSelected(selected);
  }
}
