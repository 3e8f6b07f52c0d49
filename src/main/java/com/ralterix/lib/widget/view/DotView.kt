/*
 * Draws one filled circle centered in the view, taking its radius and color from styled attributes
 * when constructed. Setters change the color or radius later and ask for a redraw. onSizeChanged
 * stores the laid-out size, and onDraw uses it to find the center. onMeasure keeps each side at
 * least twice the radius so the circle fits.
 */
package com.ralterix.lib.widget.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import widgetres.StyleableAttrs

class DotView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
  var radius: Int = 5
  val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

  init {
    // The TypedArray is read by index and must be recycled once the values are taken, which
    // happens right after the color is read.
    val custom: TypedArray = context.obtainStyledAttributes(
        attrs, StyleableAttrs.DotView
    )

    // attribute index 1: radius, index 0: color
    radius = custom.getDimensionPixelOffset(1,
      radius)
    val dotColor = custom.getColor(0, Color.RED)
    custom.recycle()

    this.paint.color = dotColor
  }

  var viewHeight = 0
  var viewWidth = 0

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    canvas.drawCircle((this.viewWidth/2).toFloat(),
            (this.viewHeight/2).toFloat(), radius.toFloat(), paint)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    var w = MeasureSpec.getSize(widthMeasureSpec)
    var h = MeasureSpec.getSize(heightMeasureSpec)

    // Example with radius 5: a spec size of 8 becomes 10, and a spec size of 40 stays 40.
    w = if (w < radius * 2) radius * 2 else w
    h = if (h < radius * 2) radius * 2 else h
    setMeasuredDimension(w, h)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    // onDraw centers on these cached fields, so the circle follows the last size reported here.
    this.viewHeight = h
    this.viewWidth = w
    super.onSizeChanged(w, h, oldw, oldh)
  }

  fun setColorRes(@ColorRes colorRes: Int) {
    val dotColor = context.getColor(colorRes)
    this.paint.color = dotColor
    invalidate()
  }

  fun setDotColor(@ColorInt dotColor: Int) {
    this.paint.color = dotColor
    invalidate()
  }

  fun setDotRadius(newDotRadius: Int) {
    this.radius = newDotRadius
    invalidate()
  }
}
