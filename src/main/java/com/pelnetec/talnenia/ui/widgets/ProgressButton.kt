/*
 * A button that, when needShowProgress is on, paints a pill-shaped track filled from the left in
 * proportion to progress, then draws the normal button content on top. progress is a percentage;
 * setting it redraws the view, and setButtonProgress also caps it and writes it into the label.
 * The three draws in onDraw are combined through Porter-Duff modes, so the order of the steps
 * matters.
 */
package com.pelnetec.talnenia.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton as t_2
import app.image.StyleableIds
import app.util9.FormatUtils

class ProgressButton(context: Context, attr: AttributeSet?) : t_2(context, attr) {

    private var viewWidth = 0
    private var viewHeight = 0

    private val maskPaint = Paint()
    private val backgroundPaint = Paint()

    var progress = 0.0f
        set(value) {
            field = value
            invalidate()
        }

    var currentType = 0
    private var backgroundColor = 0
    private var progressColor = 0
    var needShowProgress = false


    init {
        attr?.let {
            val typedArray = context.obtainStyledAttributes(attr, StyleableIds.sliderStyleIds)
            backgroundColor = typedArray.getColor(0, 0)
            progressColor = typedArray.getColor(3, 0)
            progress = typedArray.getFloat(1, 0f)
            needShowProgress = typedArray.getBoolean(2, false)
            typedArray.recycle()
        }
        backgroundPaint.color = backgroundColor
        setWillNotDraw(false)
    }


    override fun onDraw(canvas: Canvas) {
        if (needShowProgress) {
            maskPaint.setColor(Color.TRANSPARENT)
            // A corner radius of half the height turns both ends into semicircles.
            canvas.drawRoundRect(
                0f,
                0f,
                viewWidth.toFloat(),
                viewHeight.toFloat(),
                (viewHeight / 2).toFloat(),
                (viewHeight / 2).toFloat(),
                maskPaint
            )
            maskPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.DST_ATOP))
            maskPaint.setColor(progressColor)
            // The fill width is a share of the full width, so width 300 at progress 40 fills 120
            // pixels. The property setter does not clamp, so only setButtonProgress keeps this
            // within the width.
            canvas.drawRect(
                0f,
                0f,
                (viewWidth * (progress / 100f)),
                viewHeight.toFloat(),
                maskPaint
            )
            // DST_OVER puts the rounded background beneath the pixels already drawn, so it only
            // shows where the earlier steps left transparency.
            backgroundPaint.xfermode =
                PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
            canvas.drawRoundRect(
                0f,
                0f,
                viewWidth.toFloat(),
                viewHeight.toFloat(),
                (viewHeight / 2).toFloat(),
                (viewHeight / 2).toFloat(),
                backgroundPaint
            )

        }
        // Called last so the button's text is drawn above the progress graphics.
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h

    }

    /**
     * Only values above 100 are changed; smaller ones, negatives included, are stored as given.
     * The label uses one decimal, so 42.46 becomes "42.5" before stripZeros and the percent sign.
     * String.format follows the default locale, so the decimal separator may be a comma.
     */
    fun setButtonProgress(progress: Float) {
        this.progress = if (progress > 100F) 100F else progress
        this.text = FormatUtils.stripZeros(String.format("%.1f", this.progress)) + "%"
    }

    fun setCurrentShowType(type: Int) {
        currentType = type
    }

    companion object {
        const val DEFAULT_TYPE = 0
    }
}
