/*
 * Compound row view that inflates a layout holding one TextView per side and styles both from XML
 * attributes. The init block first reads every attribute value and recycles the TypedArray. It
 * then sets color, pixel size, ellipsizing, single-line mode, max width and vertical alignment on
 * each side. The text setters later replace either side's text.
 */
package com.ralterix.lib.widget.group

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.pelnetec.talnenia.R
import widgetres.StyleableAttrs

/**
 * 封装常用的setting项，左右两侧各是一个Text
 */
class GroupSideAlignLayout
constructor(
    context: Context,
    attrs: AttributeSet?
) : RelativeLayout(context, attrs) {
    val leftTextView: TextView
    val rightTextView: TextView

    init {
        // Inflating with this as root attaches both children here. That lets findViewById find
        // them and gives them the RelativeLayout params that applyAlign casts to.
        View.inflate(context, R.layout.group_algin_side_layout, this)
        leftTextView = findViewById(R.id.group_left_TextView)
        rightTextView = findViewById(R.id.group_right_TextView)
        // Without XML attributes nothing is styled, and both views keep what the inflated layout
        // gives them.
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, StyleableAttrs.groupSideAlignLayout)

            val leftText = ta.getText(4)
            val leftTextSize = ta.getDimensionPixelSize(6, -1)

            val leftTextColor = ta.getColorStateList(5)
            val leftMaxWidth = ta.getDimensionPixelOffset(2, -1)
            val leftTextAlign = ta.getInt(1, 0)
            val leftMaxLine = ta.getInt(0, -1)
            val leftSingleLine = ta.getBoolean(3, false)


            val rightTextAlign = ta.getInt(8, 0)
            val rightTextEllipsize = ta.getInt(7, 0)
            val rightText = ta.getText(11)
            val rightTextSize = ta.getDimensionPixelSize(13, -1)
            val rightTextColor = ta.getColorStateList(12)
            val rightMaxWidth = ta.getDimensionPixelOffset(9, -1)
            val rightSingleLine = ta.getBoolean(10, false)
            // Every value is read before recycling, since the TypedArray must not be used
            // afterwards.
            ta.recycle()
            if (leftTextColor != null) {
                leftTextView.setTextColor(leftTextColor)
            }
            // Sizes arrive already in pixels, so COMPLEX_UNIT_PX avoids scaling them twice. The -1
            // default for an unset size fails this check.
            if (leftTextSize > 0) {
                leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize.toFloat())
            }

            // The int at index 0 is matched against TruncateAt ordinals. For example, 2 equals
            // END.ordinal, so END is set. The -1 default matches none and leaves ellipsizing as
            // inflated.
            when (leftMaxLine) {
                TextUtils.TruncateAt.START.ordinal ->
                    leftTextView.ellipsize = TextUtils.TruncateAt.START

                TextUtils.TruncateAt.MIDDLE.ordinal ->
                    leftTextView.ellipsize = TextUtils.TruncateAt.MIDDLE

                TextUtils.TruncateAt.END.ordinal ->
                    leftTextView.ellipsize = TextUtils.TruncateAt.END

                TextUtils.TruncateAt.MARQUEE.ordinal ->
                    leftTextView.ellipsize = TextUtils.TruncateAt.MARQUEE

            }
            // This only turns single-line on; unlike the right side, false leaves the inflated
            // setting.
            if (leftSingleLine) {
                leftTextView.setSingleLine()
            }
            if (leftMaxWidth != -1) {
                leftTextView.maxWidth = leftMaxWidth
            }
            setLeftText(leftText)

            applyAlign(leftTextView, leftTextAlign)
            applyAlign(rightTextView, rightTextAlign)

            // The default 0 gives END and 1 gives START; any other value leaves ellipsizing
            // unchanged.
            when (rightTextEllipsize) {
                0 ->
                    rightTextView.ellipsize = TextUtils.TruncateAt.END

                1 ->
                    rightTextView.ellipsize = TextUtils.TruncateAt.START
            }
            setRightText(rightText)
            if (rightMaxWidth != -1) {
                rightTextView.maxWidth = rightMaxWidth
            }
            if (rightTextSize > 0) {
                rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize.toFloat())
            }
            if (rightTextColor != null) {
                rightTextView.setTextColor(rightTextColor)
            }
            // Set unconditionally, so a missing attribute (false) turns single-line off.
            rightTextView.isSingleLine = rightSingleLine
        }
    }


    fun setAppRightText(text: CharSequence) {
        setRightText(text)
    }




    fun setLeftText(text: CharSequence?) {
        leftTextView.text = text ?: ""
    }

    fun setRightText(text: CharSequence?) {
        rightTextView.text = text ?: ""
    }

    fun setLeftText(@StringRes res: Int) {
        leftTextView.setText(res)
    }

    fun setRightText(@StringRes res: Int) {
        rightTextView.setText(res)
    }

    companion object {
        /**
         * Adds a rule for 0 (center vertically), 1 (parent bottom) or 2 (parent top), and no rule
         * for other values. Rules are added, never removed, and reassigning the params makes the
         * view lay out again.
         */
        private fun applyAlign(leftTextView: TextView, leftVer: Int) {
            val param =
                leftTextView.layoutParams as RelativeLayout.LayoutParams
            when (leftVer) {
                0 -> param.addRule(CENTER_VERTICAL)
                1 -> param.addRule(ALIGN_PARENT_BOTTOM)
                2 ->
                    param.addRule(ALIGN_PARENT_TOP)
            }
            leftTextView.layoutParams = param
        }
    }
}
