/*
 * Serves one of two roles, chosen by the constructor. In text mode it estimates text widths from a
 * TextPaint, using a per-character ASCII cache and fixed widths for quotes, full-width punctuation
 * and CJK characters. In gesture mode it forwards touch events to a GestureDetector while holding
 * a pending tap. The untyped fields are cast according to the role, so calling a method of the
 * other role fails at the cast. In gesture mode, handleTouch must receive every event so that a
 * held tap can be confirmed when a later touch starts far enough away.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.content.Context
import android.text.TextPaint
import android.view.GestureDetector
import android.view.MotionEvent
import com.pelnetec.talnenia.ui.read.MultiGestureListener

/**
 * Measures text widths with a [TextPaint], or tracks touch gestures for a
 * [GestureDetector.SimpleOnGestureListener], depending on the constructor used.
 * The float fields are shared: in gesture mode they hold the touch coordinates.
 */
class ReaderTouchMeasurer {

    private var gestureListener: Any? = null
    private var downEvent: Any? = null
    private var gestureDetector: Any? = null
    var cjkWidth = 0.0f
        private set
    private var fullWidthPunctWidth = 0.0f
    private var spaceWidth = 0.0f
    private var quoteWidth = 0.0f

    /**
     * Measures the reference widths once, scaling CJK by 0.97 and full-width punctuation by 0.95.
     * The 128-entry array caches ASCII widths lazily, with 0 meaning not yet measured.
     */
    constructor(paint: TextPaint) {
        cjkWidth = 0.0f
        fullWidthPunctWidth = 0.0f
        spaceWidth = 0.0f
        quoteWidth = 0.0f
        gestureListener = FloatArray(128)
        downEvent = paint
        gestureDetector = TextPaint(paint)
        cjkWidth = paint.measureText("\u597d") * 0.97f
        fullWidthPunctWidth = paint.measureText("\uff0c") * 0.95f
        spaceWidth = paint.measureText(" ")
        quoteWidth = paint.measureText("\u201c")
    }

    /**
     * In this mode the float fields stay 0 until the first down event.
     */
    constructor(context: Context, listener: GestureDetector.SimpleOnGestureListener?) {
        gestureListener = listener
        gestureDetector = GestureDetector(context, MultiGestureListener(3, this))
    }

    // Gesture mode: the shared fields seen under their gesture meaning (MultiGestureListener kind 3).
    val detector: Any? get() = gestureDetector
    val delegate: Any? get() = gestureListener
    var lastTapUp: MotionEvent?
        get() = downEvent as MotionEvent?
        set(value) { downEvent = value }
    val downX: Float get() = cjkWidth
    val downY: Float get() = fullWidthPunctWidth
    var tapX: Float
        get() = spaceWidth
        set(value) { spaceWidth = value }
    var tapY: Float
        get() = quoteWidth
        set(value) { quoteWidth = value }

    /** Drops the tap kept for a later single-tap confirmation. */
    fun cancelPending() = recycleDownEvent()

    /**
     * Recycles a held event if there is one, and always clears the field.
     */
    fun recycleDownEvent() {
        val pending = downEvent as MotionEvent?
        pending?.recycle()
        downEvent = null
    }

    /**
     * Two or more characters add up cached ASCII widths but fall back to measuring the whole
     * string at the first non-ASCII character. A single character uses the fixed class widths, and
     * an empty sequence gives 0.
     */
    fun measureWidth(sequence: CharSequence): Float {
        val widths = gestureListener as FloatArray
        val paint = downEvent as TextPaint
        var i = 0
        if (sequence.length > 1) {
            var total = 0.0f
            while (i < sequence.length) {
                val charAt = sequence[i]
                if (charAt.code < 128) {
                    // A cached 0 is measured again each time, so a character whose measured width
                    // is 0 is never cached.
                    if (widths[charAt.code] == 0.0f) {
                        widths[charAt.code] = paint.measureText(charAt.toString())
                    }
                    total += widths[charAt.code]
                } else {
                    return paint.measureText(sequence.toString())
                }
                i++
            }
            return total
        }
        if (sequence.length == 1) {
            val charAt = sequence[0]
            return if (charAt.code >= 128) {
                if (charAt == '\u201c' || charAt == '\u00b7' || charAt == '\u201d' || charAt == '\u2018' || charAt == '\u2019') {
                    quoteWidth
                } else if ("\uff08\uff0c\u3002\uff1a\u3001\uff1b\uff01\uff09\uff1f".indexOf(charAt) != -1) {
                    fullWidthPunctWidth
                } else if (charAt == '\u3000' || charAt > '\u4e00' && charAt < '\u9fcc') {
                    cjkWidth
                } else {
                    paint.measureText(sequence.toString())
                }
            } else {
                if (widths[charAt.code] == 0.0f) {
                    widths[charAt.code] = paint.measureText(charAt.toString())
                }
                widths[charAt.code]
            }
        }
        return 0.0f
    }

    /**
     * A down event first checks the held tap, and a cancel drops it. Every event, these included,
     * is then passed to the detector.
     */
    fun handleTouch(event: MotionEvent) {
        val detector = gestureDetector as GestureDetector
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                handleDownEvent(detector, event)
            }

            MotionEvent.ACTION_CANCEL -> {
                recycleDownEvent()
            }
        }
        detector.onTouchEvent(event)
    }

    // A new touch far from a pending tap confirms that tap as a single tap before it is handled.
    private fun handleDownEvent(detector: GestureDetector, event: MotionEvent) {
        if (downEvent != null) {
            val lastX = spaceWidth
            val lastY = quoteWidth
            val dx = event.x - lastX
            val dy = event.y - lastY
            // A down more than 30 pixels from the stored tap point, that is a squared distance
            // over 900, confirms the held tap as a single tap.
            if (!(dy * dy + dx * dx <= 900.0f)) {
                val pending = downEvent as MotionEvent?
                if (pending != null) {
                    // The field is cleared before dispatch so that the listener does not see the
                    // tap as still held. The synthetic cancel resets the detector first. Both
                    // events are recycled even if the listener throws.
                    downEvent = null
                    val cancelEvent = MotionEvent.obtain(event)
                    cancelEvent.action = MotionEvent.ACTION_CANCEL
                    try {
                        detector.onTouchEvent(cancelEvent)
                        (gestureListener as GestureDetector.SimpleOnGestureListener).onSingleTapConfirmed(
                            pending
                        )
                    } finally {
                        cancelEvent.recycle()
                        pending.recycle()
                    }
                }
            }
        }
        // Every down records its position as downX and downY, after the check above has used tapX
        // and tapY.
        cjkWidth = event.x
        fullWidthPunctWidth = event.y
    }
}
