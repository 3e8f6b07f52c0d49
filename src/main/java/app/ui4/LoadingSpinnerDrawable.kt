/*
 * Turns a 270° arc a full circle every 1200ms. The drawable is its own Runnable: start records the
 * start time and runs it, and each run invalidates and reschedules itself 16ms later while
 * running, so draw reads the clock to place the arc. stop, or hiding the drawable, unschedules it.
 * The color comes from a tint list resolved against the drawable state, with the setAlpha value
 * folded in.
 */
package app.ui4

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock

/**
 * Indeterminate loading indicator drawn as a rotating arc.
 */
class LoadingSpinnerDrawable : Drawable(), Animatable, Runnable {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private var tintList = ColorStateList.valueOf(paint.color)
    private var requestedAlpha = 255
    private var running = false
    private var startTime = 0L

    override fun onStateChange(state: IntArray): Boolean {
        val color = tintList.getColorForState(state, tintList.defaultColor)
        paint.color = color
        // Scales the tint color's alpha by the requested alpha, e.g. 255 * 128 / 255 = 128.
        paint.alpha = Color.alpha(color) * requestedAlpha / 255
        invalidateSelf()
        return true
    }

    override fun isStateful(): Boolean = tintList.isStateful

    override fun setAlpha(alpha: Int) {
        requestedAlpha = alpha
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun setTintList(tint: ColorStateList?) {
        // A null tint is ignored, and the previous tint list stays in use.
        if (tint == null) return
        tintList = tint
        onStateChange(state)
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun draw(canvas: Canvas) {
        val size = minOf(bounds.width(), bounds.height()).toFloat()
        // The stroke is one eleventh of the smaller side, and the radius keeps it inside the
        // bounds. For example, size 44 gives stroke 4 and radius 20.
        paint.strokeWidth = size / 11f
        val radius = (size - paint.strokeWidth) / 2f
        val centerX = bounds.exactCenterX()
        val centerY = bounds.exactCenterY()
        val elapsed = (SystemClock.uptimeMillis() - startTime).coerceAtLeast(0L)
        // At 300ms elapsed the progress is 0.25, so the arc runs from 0° to 270°.
        val animationProgress = (elapsed % 1200L).toFloat() / 1200f
        val startAngle = -90f + 360f * animationProgress
        val sweepAngle = 270f
        canvas.drawArc(
            centerX - radius,
            centerY - radius,
            centerX + radius,
            centerY + radius,
            startAngle,
            sweepAngle,
            false,
            paint
        )
    }

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        if (!visible) stop()
        return super.setVisible(visible, restart)
    }

    override fun isRunning(): Boolean = running

    override fun start() {
        // Returns early if already running or invisible, so repeat calls do not reset the start
        // time.
        if (running || !isVisible) return
        running = true
        startTime = SystemClock.uptimeMillis()
        run()
    }

    override fun stop() {
        running = false
        unscheduleSelf(this)
    }

    override fun run() {
        if (!running) return
        invalidateSelf()
        scheduleSelf(this, SystemClock.uptimeMillis() + 16L)
    }
}
