/*
 * Makes a panel view visible as its animation starts. Mode 0 shows rootContainerLayout for the
 * slide and any other mode shows maskView for the fade, so each view appears as its animation
 * begins.
 */
package com.pelnetec.talnenia.ui.read

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class PanelAnimatorListener(
    private val host: BookCatalogFragment2,
    private val mode: Int
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        when (mode) {
            0 -> {
                super.onAnimationStart(animation)
                host.rootContainerLayout.setVisibility(View.VISIBLE)
            }
            else -> {
                super.onAnimationStart(animation)
                host.maskView.setVisibility(View.VISIBLE)
            }
        }
    }
}
