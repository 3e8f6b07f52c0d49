/*
 * A TextView that measures its whole text, decides whether it is too long, and toggles on click
 * between a limited height and a full height with an animated height change. The limit is a line
 * count, or in expand mode 1 a height of collapsedHeightLines line heights. onMeasure is the hub:
 * it measures the unlimited text first, sets needCollapse and records the two target heights in
 * collapsedHeight and expandedHeight. In mode 1 it also adds or removes a trailing marker span
 * through super.setText, so the overridden setText never sees that marker. onDraw then paints
 * either a label over a fade or an icon, and in mode 1 stores the label's hit rectangle in
 * iconBounds, which onTouchEvent uses to decide which touches it takes. sourceText holds the
 * caller's text without the marker, and refreshText rebuilds the shown text from it whenever
 * collapsed changes.
 */
package com.pelnetec.talnenia.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.pelnetec.talnenia.R

import anim.ViewAnimationListener
import app.image.StyleableIds
import common.CursorColumns
import app.ui4.ExpandHeightAnimation
import app.ui4.ExpandTextSpan
import app.ui4.OnExpandStateChangeListener
import app.compat.AndroidUtils

import kotlin.math.ceil

/**
 * TextView that collapses to a limited number of lines and toggles on click.
 *
 * With expand mode 1 a trailing expand/collapse label is drawn over a gradient fade;
 * otherwise a toggle icon is drawn to the right of or below the text.
 */
class ExpandTextView constructor(
    context: Context,
    attrs: AttributeSet?
) : AppCompatTextView(context, attrs), View.OnClickListener {

    companion object {
        /**
         * Default for the expand mode attribute; any value other than 1 selects icon mode.
         */
        const val DEFAULT_FLAG = 0

        /**
         * Text to display for [text], with the trailing marker when the label mode is expanded.
         */
        fun getDisplayText(view: ExpandTextView, text: CharSequence): CharSequence {
            // The marker is added only in mode 1, only while expanded and only when the text needs
            // collapsing, so collapsed and short texts show the plain source.
            return view.appendEllipsisSuffix(
                text,
                view.expandMode == 1 && !view.collapsed && view.needCollapse
            )
        }

        /**
         * Full height of the laid-out text including the compound paddings.
         */
        fun measureContentHeight(view: ExpandTextView): Int {
            // getLineTop(lineCount) is the bottom of the last line, so this gives the whole
            // unlimited text height; it needs a non-null layout, which callers get by running
            // super.onMeasure first.
            val lineTop = view.layout.getLineTop(view.lineCount)
            return view.compoundPaddingBottom + view.compoundPaddingTop + lineTop
        }
    }

    /**
     * Single span instance; setText and applyCollapsedText find the marker by looking up this
     * exact object with getSpanStart, so it must stay the same object.
     */
    internal val ellipsisMarker = ExpandTextSpan(this)

    /**
     * Line limit used when collapsedHeightLines is not positive; init replaces the default with
     * the styled value.
     */
    internal var maxCollapsedLines: Int = 8
    /**
     * Zero or negative means the line-count limit applies; a positive value limits the collapsed
     * view in mode 1 to this many multiples of lineHeight.
     */
    private var collapsedHeightLines: Int = 0

    /**
     * Text width from the last measure spec that was not UNSPECIFIED, clamped to zero; an
     * unspecified width keeps the previous value.
     */
    var spanContentWidth: Int = 0
        private set

    /**
     * Target height when collapsing; onMeasure stores the line-limited height here.
     */
    var expandedHeight: Int = 0
    /**
     * Target height when expanding; onMeasure stores the full text height plus paddings here,
     * sometimes with an extra line from getExtraCollapseHeight.
     */
    var collapsedHeight: Int = 0

    /**
     * The caller's text without the marker; refreshText and applyCollapsedText rebuild the display
     * from it, and setText compares new text against it.
     */
    private var sourceText: CharSequence? = text

    /**
     * Set by onClick before the height animation starts; while it is true, onMeasure skips the
     * collapse logic and onDraw draws no label, so the animated height is left alone.
     */
    var animating: Boolean = false

    /**
     * In icon mode this is set to drawableWidth and added to the right padding when the icon sits
     * beside the text.
     */
    var paddingOffset: Int = 0

    private var expandStateListener: OnExpandStateChangeListener? = null
    internal val maxCharCount: Int

    /**
     * Guards the one-time padding increase in icon mode; without it, each measure pass would grow
     * the padding again.
     */
    var paddingApplied: Boolean = false

    /**
     * Collapsed state applied at construction, and restored by setText whenever different text
     * arrives.
     */
    internal val defaultCollapsed: Boolean
    private var collapsed: Boolean = true

    /** Whether the text is long enough to be collapsed. */
    var needCollapse: Boolean = true
        set(value) {
            field = value
            // onDraw reads this flag to decide whether to draw anything extra, so each change
            // forces a redraw.
            invalidate()
        }

    /**
     * Paint for the mode 1 label; init takes its color and size from styled values, falling back
     * to the view's own text color and size.
     */
    internal val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Left edge for which the cached shader was built; NaN never compares equal, so the first
     * drawFadeGradient call always creates a shader.
     */
    private var lastGradientStart: Float = Float.NaN

    /**
     * Set on ACTION_DOWN when the touch starts inside iconBounds and cleared on up or cancel, so
     * only gestures that begin on the label are taken.
     */
    var pressedInsideIcon: Boolean = false

    internal val ellipsisRatio: Float
    private val expandDrawable: Drawable
    private val collapseDrawable: Drawable

    /**
     * Position of the icon along the text edge it is drawn at.
     * 1 = top/left, 2 = center, anything else = bottom/right.
     */
    private val iconVerticalGravity: Int

    /**
     * Where the icon is drawn: 0 = right of the text, anything else = below it.
     */
    private val iconHorizontalGravity: Int

    /**
     * Margin in pixels between the icon and the text.
     */
    private val iconMargin: Int

    /** The current expand mode; 1 draws a trailing text label. */
    private val expandMode: Int

    /** The expand text label. */
    private val expandText: String
    /** The collapse text label. */
    internal val collapseText: String

    /** The gradient overlay color (ARGB) drawn behind the label in expand mode 1. */
    private val gradientColor: Int

    /**
     * Hit area of the mode 1 label, from the fade start to the view's right edge across the
     * label's line; emptied while animating so that no touch is captured mid-animation.
     */
    private val iconBounds = RectF()

    /** Size of the toggle icon in pixels. */
    var drawableWidth: Int = 0
    var drawableHeight: Int = 0

    init {
        // Values are read by index from StyleableIds.dialogStyleIds, so each index below must
        // match a position in that array.
        val a = context.obtainStyledAttributes(attrs, StyleableIds.dialogStyleIds)
        maxCollapsedLines = a.getInt(10, 8)
        maxCharCount = a.getInt(1, 300)
        ellipsisRatio = a.getFloat(0, 0.7f)

        val backgroundDrawable = a.getDrawable(8)
        val foregroundDrawable = a.getDrawable(5)

        iconVerticalGravity = a.getInteger(2, 0)
        iconHorizontalGravity = a.getInteger(4, 0)
        iconMargin = a.getDimension(
            3,
            AndroidUtils.dpToPixelsFloat(2f)
        ).toInt()

        defaultCollapsed = a.getBoolean(7, false)
        // Start in the configured default state; setText later restores this same value.
        collapsed = defaultCollapsed

        expandMode = a.getInt(12, DEFAULT_FLAG)
        expandText = a.getString(9) ?: ""
        collapseText = a.getString(6) ?: ""
        textPaint.apply {
            color = a.getColor(13, currentTextColor)
            textSize = a.getDimension(14, this@ExpandTextView.textSize)
        }
        gradientColor = a.getColor(11, 0)

        // The TypedArray is recycled only after the last read, since every value is taken from it
        // above.
        a.recycle()

        // When no drawable is styled, both states fall back to the same arrow resource.
        expandDrawable = backgroundDrawable ?: context.resources.getDrawable(
            R.drawable.ic_arrow_down_gray, context.theme
        )
        collapseDrawable = foregroundDrawable ?: context.resources.getDrawable(
            R.drawable.ic_arrow_down_gray, context.theme
        )
        // Both sizes are the expand drawable's intrinsic size scaled by 1.2 and truncated, e.g. 24
        // px gives 28 px; the collapse drawable is drawn at the same size.
        drawableWidth = (expandDrawable.intrinsicWidth * 1.2).toInt()
        drawableHeight = (expandDrawable.intrinsicHeight * 1.2).toInt()

        // The view is its own click listener, so a tap anywhere toggles the state, unless
        // onTouchEvent takes the gesture in mode 1.
        isClickable = true
        setOnClickListener(this)
    }

    /**
     * Refresh displayed text (append/remove the trailing marker span).
     */
    fun refreshText() {
        // Nothing is shown before any text has been stored.
        val token = sourceText ?: return
        // Calls the superclass setText directly, so the override does not strip the marker,
        // overwrite sourceText or reset the collapsed state.
        super.setText(
            getDisplayText(this, token),
            TextView.BufferType.NORMAL
        )
    }

    /**
     * Append a word joiner and the marker span to [source] when [collapseNeeded].
     */
    private fun appendEllipsisSuffix(source: CharSequence, collapseNeeded: Boolean): CharSequence {
        // Empty text never gets a marker, so an empty view shows no stray trailing object.
        if (!collapseNeeded || source.isEmpty()) {
            return source
        }
        return SpannableStringBuilder(source).also {
            // The word joiner prevents a line break between the last word and the marker; setText
            // relies on it sitting exactly one character before the marker.
            it.append("\u2060") // word joiner
            // U+FFFC is the object replacement character; the exclusive span covers just this one
            // character, and that is the start getSpanStart later returns.
            it.append("\ufffc", ellipsisMarker, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Draw a horizontal linear gradient from transparent to [gradientColor].
     */
    private fun drawFadeGradient(canvas: Canvas, left: Float, right: Float, top: Float, bottom: Float) {
        // The shader is rebuilt only when left differs from the cached value, which saves an
        // allocation on most frames.
        if (lastGradientStart != left) {
            val shader = LinearGradient(
                left, 0f, CursorColumns.interpolate(right, left, 0.45f, left), 0f,
                gradientColor and 0x00FFFFFF, gradientColor, Shader.TileMode.CLAMP
            )
            gradientPaint.setShader(shader)
            lastGradientStart = left
        }
        canvas.drawRect(left, top, right, bottom, gradientPaint)
    }

    /**
     * Get the extra height needed when the collapse label does not fit after the last line.
     *
     * @return height of one line if the label does not fit, otherwise 0.
     */
    private fun getExtraCollapseHeight(textLayout: Layout): Int {
        // Only the last line is checked, because the collapse label is drawn after it.
        val lineNumber = textLayout.lineCount - 1
        val lineWidth = textLayout.getLineMax(lineNumber)
        val textWidth = textPaint.measureText(collapseText)
        // Label width plus 8 dp of spacing, rounded up; e.g. at density 2 a 40 px label needs 56
        // px.
        val iconSize = ceil((resources.displayMetrics.density * 8f + textWidth).toDouble()).toFloat()
        // No extra height is needed if the last line's width plus that space fits the layout
        // width; e.g. 250 + 56 > 300 adds a line.
        return if (lineWidth + iconSize.toInt() <= textLayout.width) {
            0
        } else if (lineNumber > 0) {
            // Uses the height of the line before the last as one line's height; a one-line layout
            // falls back to lineHeight.
            textLayout.getLineTop(lineNumber) - textLayout.getLineTop(lineNumber - 1)
        } else {
            lineHeight
        }
    }

    /**
     * Add or remove the trailing marker on the displayed text when its presence
     * differs from what [collapseNeeded] asks for.
     */
    private fun applyCollapsedText(collapseNeeded: Boolean) {
        val token = sourceText ?: return
        // getSpanStart gives -1 when the marker is absent, and non-Spanned text also counts as
        // absent; the text is rebuilt only when the marker must be added or removed, which avoids
        // a setText on every measure pass.
        val hasMarker = ((text as? Spanned)?.getSpanStart(ellipsisMarker) ?: -1) >= 0
        // Matches appendEllipsisSuffix, which never marks empty text, so an empty source is never
        // rebuilt again and again.
        val wantsMarker = collapseNeeded && token.isNotEmpty()
        if (hasMarker == wantsMarker) {
            return
        }
        super.setText(
            appendEllipsisSuffix(token, collapseNeeded),
            TextView.BufferType.NORMAL
        )
    }

    /**
     * Text that fits cannot be toggled.
     */
    override fun onClick(view: View) {
        if (!needCollapse) {
            return
        }
        // The state flips before the next measure, so onMeasure computes heights for the new
        // state, and refreshText adds or removes the marker to match.
        collapsed = !collapsed
        refreshText()

        val directCollapse = collapsed

        val defaultIcon = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888)

        val canvas1 = Canvas(defaultIcon)
        collapseDrawable.setBounds(0, 0, drawableWidth, drawableHeight)
        collapseDrawable.draw(canvas1)

        val forcedSpan = ImageSpan(expandDrawable)
        val iconSpan = ImageSpan(context, defaultIcon)

        val iconString = "icon"
        val spannableString = SpannableString(iconString)
        val selectedSpan: ImageSpan = if (!directCollapse) iconSpan else forcedSpan
        spannableString.setSpan(selectedSpan, 0, iconString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Set before the animation starts, so onMeasure and onDraw leave the animated height
        // alone.
        animating = true

        // Collapsing animates from the current height to expandedHeight (the limited height
        // onMeasure stored); expanding animates to collapsedHeight (the full height).
        val animation = if (collapsed) {
            ExpandHeightAnimation(this, this, height, expandedHeight)
        } else {
            ExpandHeightAnimation(this, this, height, collapsedHeight)
        }
        // fillAfter keeps the last frame applied after the animation ends; clearAnimation stops
        // any running toggle, so a quick second click restarts from the current height.
        animation.fillAfter = true
        animation.setAnimationListener(ViewAnimationListener(1, this))
        clearAnimation()
        startAnimation(animation)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing extra is drawn when the text fits.
        if (!needCollapse) {
            return
        } else if (expandMode == 1) {
            // During the height animation the label position would be stale, so its hit area is
            // cleared and nothing is drawn.
            if (animating) {
                iconBounds.setEmpty()
                return
            }
            val textLayout = layout ?: return
            // Draw text mode: trailing text label
            val displayLabel = if (collapsed) expandText else collapseText
            // The label is right-aligned to the text content edge; e.g. width 400, right padding
            // 16 and a 60 px label give textStartX 324.
            val textContentEnd = (width - totalPaddingRight).toFloat()
            val textStartX = textContentEnd - textPaint.measureText(displayLabel)

            // Determine the baseline for the last line
            val baselineY: Float
            // Line-count path: used while expanded, or when no height-line limit is set.
            if (!collapsed || collapsedHeightLines <= 0) {
                val lastLine = if (collapsed) {
                    // While collapsed at most maxCollapsedLines lines show, so the label goes on
                    // the last visible one; e.g. 12 lines with a limit of 8 give line index 7.
                    minOf(textLayout.lineCount, maxCollapsedLines) - 1
                } else {
                    textLayout.lineCount - 1
                }
                baselineY = (totalPaddingTop + textLayout.getLineBaseline(lastLine)).toFloat()
                // Compute gradient fade area and icon bounds for this line
                val fadeLeft = textStartX - resources.displayMetrics.density * 24
                val lineTop = (totalPaddingTop + textLayout.getLineTop(lastLine)).toFloat()
                val lineBottom = (totalPaddingTop + textLayout.getLineBottom(lastLine)).toFloat()
                if (collapsed) {
                    drawFadeGradient(canvas, fadeLeft, textContentEnd, lineTop, lineBottom)
                    // The hit area runs to the view's right edge and covers the fade as well as
                    // the label.
                    iconBounds.set(fadeLeft, lineTop, width.toFloat(), lineBottom)
                } else {
                    // Expanded text gets no fade, and the hit area starts at the label itself.
                    iconBounds.set(textStartX, lineTop, width.toFloat(), lineBottom)
                }
            } else {
                // Height-line path: the visible height is collapsedHeightLines times lineHeight,
                // e.g. 3 × 20 = 60 px, and the line holding pixel 59 is the last one showing.
                val heightLimit = collapsedHeightLines * lineHeight
                val lastVisibleLine = textLayout.getLineForVertical(heightLimit - 1)
                val fontMetrics = textPaint.fontMetrics
                val baseline = textLayout.getLineBaseline(lastVisibleLine)
                // If that line's descent would pass the limit, the baseline is raised so that the
                // label's descent ends exactly at the limit; the top padding is then added to get
                // the y value.
                baselineY = totalPaddingTop.toFloat() + (
                    if (baseline + fontMetrics.descent > heightLimit) {
                        heightLimit.toFloat() - fontMetrics.descent
                    } else {
                        baseline.toFloat()
                    }
                )
                // Compute gradient fade for line-height-limited mode
                val fadeLeft = textStartX - resources.displayMetrics.density * 24
                // Fade and hit area span the label's own ascent to descent rather than a layout
                // line, because the baseline may have been moved.
                val lineTop = baselineY + fontMetrics.ascent
                val lineBottom = baselineY + fontMetrics.descent
                drawFadeGradient(canvas, fadeLeft, textContentEnd, lineTop, lineBottom)
                iconBounds.set(fadeLeft, lineTop, width.toFloat(), lineBottom)
            }
            // The label is drawn after the fade, so it stays on top of it.
            canvas.drawText(displayLabel, textStartX, baselineY, textPaint)
        } else if (expandMode != 1) {
            // Icon mode: draw the toggle icon
            val offsetX: Int
            val offsetY: Int
            // Icon beside the text: x starts in the extra right padding that onMeasure added,
            // iconMargin away from the text edge.
            if (iconHorizontalGravity == 0) {
                offsetX = width - totalPaddingRight + iconMargin
                // Vertical placement: 1 aligns with the top of the text, 2 centers in the whole
                // view, anything else aligns with the bottom of the text.
                offsetY = when (iconVerticalGravity) {
                    1 -> totalPaddingTop
                    2 -> (height - drawableHeight) / 2
                    else -> height - totalPaddingBottom - drawableHeight
                }
            } else {
                // icon below the text
                offsetX = when (iconVerticalGravity) {
                    // Below the text the same gravity value picks the position: 1 left, 2 centered
                    // in the view, anything else right-aligned.
                    1 -> totalPaddingLeft
                    2 -> (width - drawableWidth) / 2
                    else -> width - totalPaddingRight - drawableWidth
                }
                // The icon sits iconMargin under the text, inside the extra bottom padding that
                // onMeasure added.
                offsetY = height - totalPaddingBottom + iconMargin
            }
            run {
                // Save and restore keep the translation from affecting any later drawing on the
                // canvas.
                val saveCount = canvas.save()
                canvas.translate(offsetX.toFloat(), offsetY.toFloat())
                // The expand drawable shows while collapsed and the collapse drawable while
                // expanded, both at drawableWidth by drawableHeight.
                if (collapsed) {
                    expandDrawable.setBounds(0, 0, drawableWidth, drawableHeight)
                    expandDrawable.draw(canvas)
                } else {
                    collapseDrawable.setBounds(0, 0, drawableWidth, drawableHeight)
                    collapseDrawable.draw(canvas)
                }
                canvas.restoreToCount(saveCount)
            }
        }
    }

    override fun onMeasure(widthPx: Int, heightPx: Int) {
        // A hidden or animating view keeps the default measurement, so the collapse heights are
        // never recomputed from an animated height.
        if (visibility == View.GONE || animating) {
            super.onMeasure(widthPx, heightPx)
            return
        }
        if (View.MeasureSpec.getMode(widthPx) != View.MeasureSpec.UNSPECIFIED) {
            // Width left for the text; e.g. an exact 300 px spec with 10 px compound padding on
            // each side gives 280.
            val measuredWidth = View.MeasureSpec.getSize(widthPx) - compoundPaddingLeft - compoundPaddingRight
            spanContentWidth = if (measuredWidth < 0) 0 else measuredWidth
        }

        // Height and line limit are reset, so the first super.onMeasure sees the whole text; the
        // limits are applied again below only when needed.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        setMaxLines(Int.MAX_VALUE)

        if (expandMode == 1) {
            // Text mode
            applyCollapsedText(false)
            if (collapsedHeightLines > 0) {
                super.onMeasure(widthPx, heightPx)
                val textLayout = layout
                if (textLayout != null) {
                    val heightLimit = collapsedHeightLines * lineHeight
                    // Full unlimited text height, compared with the line-height limit.
                    val textHeight = textLayout.getLineTop(textLayout.lineCount)
                    needCollapse = textHeight > heightLimit
                    if (needCollapse) {
                        val extraHeight = compoundPaddingTop + compoundPaddingBottom
                        if (collapsed) {
                            // The full height plus paddings, with an extra line if the collapse
                            // label would not fit after the last line, becomes the expanding
                            // target.
                            val totalHeight = textHeight + extraHeight
                            collapsedHeight = totalHeight + getExtraCollapseHeight(textLayout)
                            // The limited height, resolved against the parent's height spec, is
                            // both the collapsing target and the height measured now.
                            expandedHeight = View.resolveSize(heightLimit + extraHeight, heightPx)
                            setMeasuredDimension(measuredWidth, expandedHeight)
                        } else {
                            // While expanded, the marker is added and the text measured again, so
                            // the stored and measured heights include it.
                            applyCollapsedText(true)
                            super.onMeasure(widthPx, heightPx)
                            val layout2 = layout
                            if (layout2 != null) {
                                var totalHeight = extraHeight + layout2.getLineTop(layout2.lineCount)
                                collapsedHeight = totalHeight
                                totalHeight = View.resolveSize(totalHeight, heightPx)
                                setMeasuredDimension(measuredWidth, totalHeight)
                            }
                        }
                        // Returning keeps the measurement set here; when no collapse is needed,
                        // the plain super.onMeasure result stands.
                        return
                    }
                }
            } else {
                super.onMeasure(widthPx, heightPx)
                // Line-count decision on the unlimited layout; e.g. 12 lines with a limit of 8
                // needs collapsing.
                val needsCollapse = lineCount > maxCollapsedLines
                needCollapse = needsCollapse
                if (needsCollapse) {
                    if (collapsed) {
                        // The full height, with room for the collapse label if needed, is recorded
                        // before maxLines shortens the layout.
                        collapsedHeight = measureContentHeight(this) + getExtraCollapseHeight(layout)
                        maxLines = maxCollapsedLines
                        // Measured again with the line limit; the resulting height becomes the
                        // collapsing target.
                        super.onMeasure(widthPx, heightPx)
                        expandedHeight = measuredHeight
                    } else {
                        // While expanded, the text is measured again with the marker, and that
                        // full height becomes the expanding target.
                        applyCollapsedText(true)
                        super.onMeasure(widthPx, heightPx)
                        collapsedHeight = measureContentHeight(this)
                    }
                    return
                }
            }
        } else {
            // Icon mode
            super.onMeasure(widthPx, heightPx)
            // Icon mode adds no marker; the decision rests on the unlimited line count.
            val originalLineCount = lineCount
            val needsCollapse = originalLineCount > maxCollapsedLines
            needCollapse = needsCollapse
            if (needsCollapse) {
                // The full height is taken before the line limit, from the layout measured before
                // any icon padding is added.
                collapsedHeight = measureContentHeight(this)
                if (collapsed) {
                    setMaxLines(maxCollapsedLines)
                }
                // Room for the icon comes from padding: its width plus the margin on the right
                // when beside the text, its height plus the margin at the bottom when below.
                paddingOffset = drawableWidth
                if (!paddingApplied) {
                    if (iconHorizontalGravity == 0) {
                        setPadding(
                            paddingLeft,
                            paddingTop,
                            paddingRight + paddingOffset + iconMargin,
                            paddingBottom
                        )
                    } else {
                        setPadding(
                            paddingLeft,
                            paddingTop,
                            paddingRight,
                            paddingBottom + drawableHeight + iconMargin
                        )
                    }
                    paddingApplied = true
                }
                // Measured again after any line limit and padding change; while collapsed, the
                // result is the collapsing target.
                super.onMeasure(widthPx, heightPx)
                if (!collapsed) {
                    return
                }
                expandedHeight = measuredHeight
                return
            }
            return
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only mode 1 limits which touches are taken; icon mode and short text use default
        // handling.
        if (expandMode != 1 || !needCollapse) {
            return super.onTouchEvent(event)
        }

        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // Where the gesture starts decides who handles all its following events.
            pressedInsideIcon = iconBounds.contains(event.x, event.y)
        }
        if (!pressedInsideIcon) {
            return super.onTouchEvent(event)
        }
        // Inside the label every event is consumed; a click fires only if the finger is still
        // inside on release, and cancel just clears the flag.
        return when (event.actionMasked) {
            MotionEvent.ACTION_UP -> {
                pressedInsideIcon = false
                if (iconBounds.contains(event.x, event.y)) {
                    performClick()
                }
                true
            }
            MotionEvent.ACTION_CANCEL -> {
                pressedInsideIcon = false
                true
            }
            else -> true
        }
    }

    /**
     * Set the collapsed state and refresh the display.
     */
    fun setCollapsed(flag: Boolean) {
        // Setting the current state again does nothing, which avoids an extra layout.
        if (collapsed == flag) {
            return
        }
        // Unlike onClick this switches without animation; requestLayout makes onMeasure apply the
        // new height.
        collapsed = flag
        refreshText()
        requestLayout()
        invalidate()
    }

    /**
     * When height based on number of Layout lines is set,
     * the text will be cut off at that number of lines.
     */
    fun setCollapsedHeightLines(lines: Int) {
        // A new limit changes the collapse decision and both heights, so layout runs again.
        if (collapsedHeightLines == lines) {
            return
        }
        collapsedHeightLines = lines
        requestLayout()
        invalidate()
    }

    fun setMaxCollapsedLines(maxLines: Int) {
        // Changing the line limit makes onMeasure run again, which may change needCollapse and
        // both target heights.
        if (maxCollapsedLines == maxLines) {
            return
        }
        maxCollapsedLines = maxLines
        requestLayout()
        invalidate()
    }

    fun setOnExpandStateChangeListener(listener: OnExpandStateChangeListener?) {
        expandStateListener = listener
    }

    override fun setText(body: CharSequence, bufferType: TextView.BufferType) {
        // Icon mode stores text as given; mode 1 strips the marker because the displayed text,
        // marker included, may be passed back in.
        val output: CharSequence = if (expandMode != 1) {
            body
        } else {
            // Strip the trailing marker and the word joiner before it,
            // keeping only the source text.
            val spanned = body as? Spanned
            val strippedText = if (spanned != null) {
                val markerStart = spanned.getSpanStart(ellipsisMarker)
                // e.g. "abc" plus the joiner and the marker puts the marker at 4, so
                // subSequence(0, 3) gives "abc".
                if (markerStart >= 1) {
                    val realEnd = markerStart - 1 // before the word joiner
                    body.subSequence(0, realEnd)
                } else {
                    body
                }
            } else {
                body
            }
            strippedText
        }

        // Compared as strings, so the same characters with different spans count as equal text and
        // keep the current state.
        val equalsSource = output.toString() == sourceText?.toString()
        sourceText = output

        // Different text restores the default collapsed state; the same text keeps whatever state
        // a click left.
        val resetCollapsed = !equalsSource && collapsed != defaultCollapsed
        if (resetCollapsed) {
            collapsed = defaultCollapsed
        }

        // The shown text may get the marker back, depending on the current state.
        super.setText(
            getDisplayText(this, output),
            bufferType
        )

        if (resetCollapsed) {
            // Layout is forced only after a reset, because then the collapsed state changed
            // without a click.
            requestLayout()
            invalidate()
        }
    }
}
