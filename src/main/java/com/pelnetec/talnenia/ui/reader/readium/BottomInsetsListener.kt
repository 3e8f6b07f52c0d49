/*
 * Window-insets listener that picks one of three layouts by mode: 0 pins the view's bottom margin
 * at baseMargin and drops its bottom padding, 1 grows the bottom margin by the bottom system-bar
 * or cutout inset, and any other value passes top and bottom bar heights with baseMargin to
 * SystemBarInsets on a ViewGroup. Every branch returns the insets unchanged, so child views still
 * receive them.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsCompat.Type
import app.util9.SystemBarInsets

internal class BottomInsetsListener(private val baseMargin: Int, private val mode: Int) :
    OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        return when (mode) {
            0 -> applyBottomNavMargin(view, baseMargin, insets)
            1 -> applyBottomMarginInsets(view, baseMargin, insets)
            else -> applyParentInsets(view, baseMargin, insets)
        }
    }

    private fun applyBottomNavMargin(
        view: View,
        baseMargin: Int,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val navigationBottom = insets.getInsets(Type.systemBars() or Type.displayCutout()).bottom
        val params = view.layoutParams as? MarginLayoutParams
        // Layout params are reassigned only when the margin differs, because assigning them
        // requests a new layout pass.
        if (params != null && params.bottomMargin != baseMargin) {
            params.bottomMargin = baseMargin
            view.layoutParams = params
        }
        if (view.paddingBottom != 0) {
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, 0)
        }
        return insets
    }

    private fun applyParentInsets(
        view: View,
        baseMargin: Int,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val statusTop = insets.getInsets(Type.statusBars()).top
        val cutoutTop = insets.getInsets(Type.displayCutout()).top
        // 仅在有状态栏高度时才把刘海高度计入顶部
        val top = if (statusTop > 0) maxOf(statusTop, cutoutTop.coerceAtLeast(0)) else 0
        val bottom = insets.getInsets(Type.navigationBars()).bottom.coerceAtLeast(0)
        // The view must be a ViewGroup in this mode; any other view makes this cast throw
        // ClassCastException.
        val group = view as ViewGroup
        SystemBarInsets.applyStatusBarBackground(group, Insets.of(0, top, 0, 0), baseMargin)
        SystemBarInsets.applyNavigationBarBackground(group, Insets.of(0, 0, 0, bottom), baseMargin)
        return insets
    }

    private fun applyBottomMarginInsets(
        view: View,
        baseMargin: Int,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val navigationBottom = insets.getInsets(Type.systemBars() or Type.displayCutout()).bottom
        (view.layoutParams as? MarginLayoutParams)
            ?.apply {
                // Example: baseMargin 16 with a 48 px bottom inset gives 64; a negative inset
                // counts as 0.
                val target = baseMargin + navigationBottom.coerceAtLeast(0)
                if (bottomMargin != target) {
                    bottomMargin = target
                    view.layoutParams = this
                }
            }
        return insets
    }
}
