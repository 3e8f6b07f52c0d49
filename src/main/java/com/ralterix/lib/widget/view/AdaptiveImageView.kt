/*
 * Sizes an image view either from a fixed width-to-height ratio or from its drawable's intrinsic
 * size, then scales the result proportionally to fit max and min limits. All settings come from
 * styled attributes read once in init. Drawing happens in two passes: draw renders the whole view
 * into an offscreen bitmap, where onDraw paints the drawable and then the mask colour, and draw
 * then erases the four rounded corners before copying the bitmap to the real canvas. onSizeChanged
 * must run before draw can round corners, since draw needs the cached size to allocate the bitmap.
 */
package com.ralterix.lib.widget.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import widgetres.StyleableAttrs

class AdaptiveImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * The Int extremes act as "no limit", so measureWithLimits keeps scale 1.0 until the
     * attributes set real bounds.
     */
    private var maxWidth = Int.MAX_VALUE
    private var maxHeight = Int.MAX_VALUE
    private var minWidth = Int.MIN_VALUE
    private var minHeight = Int.MIN_VALUE
    private val cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val layerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Width divided by height. It stays -1 (off) unless the ratio attribute parses, and any
     * positive value takes priority over resizeMode in onMeasure.
     */
    private var aspectRatio = -1.0f
    private var cornerRadiusX = 0
    private var cornerRadiusY = 0
    private var resizeMode = 0
    private var maskColor = 0

    fun setMaskColor(color: Int) {
        maskColor = color
        maskPaint.color = color
        invalidate()
    }

    init {
        var ratioConfig: String? = null
        attrs?.run {
            // Each lookup falls back to the field's current value, so an attribute left out of the
            // XML keeps the initial value declared above.
            val typedArray = context.obtainStyledAttributes(this, StyleableAttrs.adaptiveImageView)
            ratioConfig = typedArray.getString(0)
            cornerRadiusX = typedArray.getDimensionPixelSize(8, cornerRadiusX)
            cornerRadiusY = typedArray.getDimensionPixelSize(7, cornerRadiusY)
            resizeMode = typedArray.getInt(1, resizeMode)
            maxWidth = typedArray.getDimensionPixelSize(4, maxWidth)
            maxHeight = typedArray.getDimensionPixelSize(3, maxHeight)
            minHeight = typedArray.getDimensionPixelSize(5, minHeight)
            minWidth = typedArray.getDimensionPixelSize(6, minWidth)
            maskColor = typedArray.getColor(2, maskColor)
            typedArray.recycle()
        }

        // Ratio is given as "width,height"
        ratioConfig?.takeIf { it.isNotEmpty() }?.let {
            val ratios = it.split(",")
            if (ratios.size == 2) {
                try {
                    // "16,9" gives 1.777. "4:3" splits into one part and is skipped, and "a,b"
                    // throws NumberFormatException, which is caught. In both cases aspectRatio
                    // stays -1.
                    aspectRatio = ratios[0].toFloat() / ratios[1].toFloat()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        maskPaint.color = maskColor
        maskPaint.style = Paint.Style.FILL
        cornerPaint.color = Color.WHITE
        // DST_OUT clears destination pixels wherever the path is filled, whatever the paint
        // colour, which turns each corner path into a transparent cut-out.
        cornerPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        layerPaint.xfermode = null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Cached for draw, which allocates its bitmap at this size. Both stay 0 until the first
        // layout.
        viewWidth = w
        viewHeight = h
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)

        if (aspectRatio > 0) {
            // The height comes only from the width spec, and the height spec is ignored. For
            // example, a width of 720 with ratio 16/9 measures 720x405.
            setMeasuredDimension(widthSpecSize, (widthSpecSize / aspectRatio).toInt())
            return
        }

        // With no drawable there is no intrinsic size to work from, so the default ImageView
        // measurement applies.
        val drawable = drawable ?: run {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight

        // 1: fit width, 2: fit height, 3: intrinsic size, 4: square of the smaller side
        when (resizeMode) {
            // The multiplication happens before the integer division. For example, spec width 600
            // with a 200x100 drawable asks for 600x300 before limits apply.
            1 -> measureWithLimits(widthSpecSize, widthSpecSize * intrinsicHeight / intrinsicWidth)
            2 -> measureWithLimits(heightSpecSize * intrinsicWidth / intrinsicHeight, heightSpecSize)
            4 -> {
                // Mode 4 ignores both specs and asks for a square of the smaller intrinsic side.
                // For example, 300x200 gives 200x200.
                val smallSize = Math.min(intrinsicWidth, intrinsicHeight)
                measureWithLimits(smallSize, smallSize)
            }
            3 -> measureWithLimits(intrinsicWidth, intrinsicHeight)
            else -> super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    private fun measureWithLimits(width: Int, height: Int) {
        // Only the first matching branch runs, and max limits are checked before min limits. The
        // second test inside a branch keeps the other side within bounds. For example, 1000x500
        // with max 800x300 first gives ratio 0.8, but 500*0.8=400 exceeds 300, so the ratio
        // becomes 0.6 and the result is 600x300.
        val scale = when {
            width > maxWidth -> {
                var ratio = maxWidth.toFloat() / width
                if (height * ratio > maxHeight) ratio = maxHeight.toFloat() / height
                ratio
            }
            height > maxHeight -> {
                var ratio = maxHeight.toFloat() / height
                if (width * ratio > maxWidth) ratio = maxWidth.toFloat() / width
                ratio
            }
            // For example, 50x100 with min 100x300 gives ratio 2.0 first, but 100*2=200 is below
            // 300, so the ratio becomes 3.0 and the result is 150x300.
            width < minWidth -> {
                var ratio = minWidth.toFloat() / width
                if (height * ratio < minHeight) ratio = minHeight.toFloat() / height
                ratio
            }
            height < minHeight -> {
                var ratio = minHeight.toFloat() / height
                if (width * ratio < minWidth) ratio = minWidth.toFloat() / width
                ratio
            }
            else -> 1.0f
        }
        // The Int conversion truncates, so a scaled size of 599.6 becomes 599.
        setMeasuredDimension((width * scale).toInt(), (height * scale).toInt())
    }

    // Draws into an offscreen bitmap and cuts the four corners out with DST_OUT
    override fun draw(canvas: Canvas) {
        // Before the first onSizeChanged the size is 0, and a 0-sized bitmap cannot be created, so
        // the view draws normally without rounded corners.
        if (viewWidth <= 0 || viewHeight <= 0) {
            super.draw(canvas)
            return
        }
        // A fresh bitmap is allocated on every draw and released at the end of this method.
        val bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
        val bitmapCanvas = Canvas(bitmap)
        // This renders the background and onDraw (drawable plus mask colour) into the bitmap, so
        // the corner cuts below remove pixels from the whole composed image.
        super.draw(bitmapCanvas)

        val topLeftPath = Path()
        topLeftPath.moveTo(0f, cornerRadiusY.toFloat())
        topLeftPath.lineTo(0f, 0f)
        topLeftPath.lineTo(cornerRadiusX.toFloat(), 0f)
        // With both radii 20 the path runs (0,20) to (0,0) to (20,0), then follows the oval
        // (0,0,40,40) from -90° back by 90° to (0,20). That encloses only the area outside the
        // quarter circle.
        topLeftPath.arcTo(RectF(0f, 0f, (cornerRadiusX * 2).toFloat(), (cornerRadiusY * 2).toFloat()), -90f, -90f)
        topLeftPath.close()
        bitmapCanvas.drawPath(topLeftPath, cornerPaint)

        val bottomLeftPath = Path()
        bottomLeftPath.moveTo(0f, height.toFloat() - cornerRadiusY)
        bottomLeftPath.lineTo(0f, height.toFloat())
        bottomLeftPath.lineTo(cornerRadiusX.toFloat(), height.toFloat())
        bottomLeftPath.arcTo(RectF(0f, height.toFloat() - cornerRadiusY * 2, (cornerRadiusX * 2).toFloat(), height.toFloat()), 90f, 90f)
        bottomLeftPath.close()
        bitmapCanvas.drawPath(bottomLeftPath, cornerPaint)

        val topRightPath = Path()
        topRightPath.moveTo(width.toFloat(), cornerRadiusY.toFloat())
        topRightPath.lineTo(width.toFloat(), 0f)
        topRightPath.lineTo(width.toFloat() - cornerRadiusX, 0f)
        topRightPath.arcTo(RectF(width.toFloat() - cornerRadiusX * 2, 0f, width.toFloat(), (cornerRadiusY * 2).toFloat()), -90f, 90f)
        topRightPath.close()
        bitmapCanvas.drawPath(topRightPath, cornerPaint)

        val bottomRightPath = Path()
        bottomRightPath.moveTo(width.toFloat() - cornerRadiusX, height.toFloat())
        bottomRightPath.lineTo(width.toFloat(), height.toFloat())
        bottomRightPath.lineTo(width.toFloat(), height.toFloat() - cornerRadiusY)
        bottomRightPath.arcTo(RectF(width.toFloat() - cornerRadiusX * 2, height.toFloat() - cornerRadiusY * 2, width.toFloat(), height.toFloat()), -0f, 90f)
        bottomRightPath.close()
        bitmapCanvas.drawPath(bottomRightPath, cornerPaint)

        // layerPaint has no xfermode, so the bitmap is composited normally and the cleared corners
        // show whatever lies beneath the view.
        canvas.drawBitmap(bitmap, 0f, 0f, layerPaint)
        bitmap.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // This fills the entire canvas over the drawable with normal blending. The default colour
        // 0 is fully transparent, so it leaves the image unchanged.
        canvas.drawColor(maskColor)
    }
}
