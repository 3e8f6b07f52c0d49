/*
 * Draws a vertical strip of index keys beside a list and reports which key the finger is over.
 * rebuild replaces all children with one ButtonTextView per key, each given an equal share of the
 * height. The view intercepts every touch and maps the y position to a row, calling the listener
 * only when the row changes. onMeasure sizes the strip from the key count and the first child's
 * font spacing, and a rounded background appears only while pressed.
 */
package com.pelnetec.talnenia.ui.account.register

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView
import com.pelnetec.talnenia.R
import app.countrycode.ButtonTextView

class CountryCodeIndexView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    var onIndexSelected: (Int) -> Unit = { }

    var selectedIndex = -1

    init {
        orientation = VERTICAL
        isClickable = true
        // Only the container is hidden from accessibility; the focusable children carry their own
        // descriptions.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        val attrsTypedArray = context.obtainStyledAttributes(intArrayOf(R.attr.theme_wd_bg_gray100))
        // Falls back to 0, fully transparent, if the theme lacks the attribute.
        val bgColor = attrsTypedArray.getColor(0, 0)
        val bg = GradientDrawable().apply {
            setColor(bgColor)
            // An 8 dp radius, for example 16 px at density 2.
            cornerRadius = 8 * resources.displayMetrics.density
        }
        attrsTypedArray.recycle()
        // Only the pressed state has a drawable, so the background shows just while onTouchEvent
        // keeps isPressed true.
        background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), bg)
        }
    }

    fun rebuild(keys: List<String>, listener: (Int) -> Unit) {
        // The same listener serves touch selection through onIndexSelected and each child's click.
        onIndexSelected = listener
        removeAllViews()
        val textColor = run {
            val ta = context.obtainStyledAttributes(intArrayOf(R.attr.theme_wd_text_secondary))
            // Falls back to brand_wd when the theme lacks the attribute.
            val color = ta.getColor(0, context.getColor(R.color.brand_wd))
            ta.recycle()
            color
        }
        keys.forEachIndexed { index, key ->
            val displayKey = key
            // Height 0 with weight 1 gives every key an equal slice of the measured height.
            addView(
                ButtonTextView(context, null).apply {
                    text = displayKey
                    textSize = 12f
                    includeFontPadding = false
                    gravity = Gravity.CENTER
                    setTextColor(textColor)
                    isFocusable = true
                    contentDescription =
                        if (key == "#") context.getString(R.string.common_use) else displayKey
                    setOnClickListener {
                        listener(index)
                    }
                },
                LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
            )
        }
        requestLayout()
    }

    /**
     * Intercepting everything keeps touches from reaching the children, so the strip handles drags
     * itself.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = true

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no keys the gesture is not consumed.
        if (childCount == 0) {
            return false
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE -> {
                isPressed = true
                // Stops a scrolling parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                selectIndexAt(event.y)
                return true
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // UP selects at the final position, while CANCEL does not; resetting selectedIndex
                // to -1 lets the next gesture report the same row again.
                if (event.actionMasked == MotionEvent.ACTION_UP) {
                    selectIndexAt(event.y)
                }
                isPressed = false
                selectedIndex = -1
                parent?.requestDisallowInterceptTouchEvent(false)
                if (event.actionMasked == MotionEvent.ACTION_UP) {
                    performClick()
                }
                return true
            }

            else -> return true
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        // The first child's font spacing stands for all rows, and is 0 with no children.
        val childHeights = (getChildAt(0) as? TextView)?.paint?.fontSpacing ?: 0f
        // For example, at density 2 with font spacing 28, each row takes max(40, 36) = 40 px, so
        // 10 keys want 400 px.
        val desiredHeight = (childCount * maxOf(20f * density, childHeights + 4f * density)).toInt()
        val availableHeight = MeasureSpec.getSize(heightMeasureSpec)
        // For AT_MOST and EXACTLY the height is capped at the available size, and the result is
        // always passed on as EXACTLY.
        val yup = if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            kotlin.math.min(desiredHeight, availableHeight)
        } else {
            desiredHeight
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(yup, MeasureSpec.EXACTLY))
    }

    private fun selectIndexAt(y: Float) {
        val height = height
        val count = childCount
        // Maps the touch position to one of the equally tall index rows
        val position = if (height > 0 && count > 0) {
            ((y / height) * count).toInt().coerceIn(0, count - 1)
        } else {
            -1
        }
        // Repeated moves within one row fire the callback only once.
        if (position >= 0 && position != selectedIndex) {
            selectedIndex = position
            onIndexSelected(position)
        }
    }
}
