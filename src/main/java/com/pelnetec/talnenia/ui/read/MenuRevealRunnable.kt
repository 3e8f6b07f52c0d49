/*
 * For index 0, starts two animators in parallel with equal 300 ms durations, each paired with a
 * MenuAnimListener that makes its view visible as it begins.
 */
package com.pelnetec.talnenia.ui.read

import android.animation.ObjectAnimator

/**
 * Index 0 slides the menu in and fades in the mask. Any other index does nothing (its role is in
 * MenuRevealRunnablePending).
 */
class MenuRevealRunnable(val index: Int, val fragment: NoteMarkFragment) : Runnable {
    override fun run() {
        when (index) {
            0 -> {
                val rootContainerLayout = fragment.rootContainerLayout
                // Starts one full container height below the resting place and ends at 0. If the
                // height is still 0 when this runs, start and end match and nothing moves.
                val `object` =
                    ObjectAnimator.ofFloat(
                        rootContainerLayout,
                        "translationY",
                        rootContainerLayout.height.toFloat(),
                        0.0f
                    )
                `object`.setDuration(300)
                `object`.addListener(MenuAnimListener(0, fragment))
                `object`.start()
                val maskView = fragment.maskView
                // Fades from 0.2 rather than 0, so the mask is already partly opaque on its first
                // frame.
                val ofFloat = ObjectAnimator.ofFloat(maskView, "alpha", 0.2f, 1.0f)
                ofFloat.addListener(MenuAnimListener(1, fragment))
                ofFloat.setDuration(300)
                ofFloat.start()
            }
        }
    }
}
