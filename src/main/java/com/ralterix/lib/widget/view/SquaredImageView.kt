/*
 * Shows an image in a square view whose measured height is always set equal to the width the
 * parent offers, ignoring the requested height.
 */
package com.ralterix.lib.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class SquaredImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {


  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

    val width = MeasureSpec.getSize(widthMeasureSpec)
    setMeasuredDimension(width, width)

  }
}
