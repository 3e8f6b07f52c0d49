package com.pelnetec.talnenia.ui.read

import android.animation.ObjectAnimator

/**
 * The drawer's posted steps, chosen by kind: 0 plays the opening animation once the layout has a
 * height (the reverse of [NoteMarkFragment.hideWithAnimation]); 1 closes the drawer once the
 * closing animation has run.
 */
class DispatchOrder(val kind: Int, val fragment: NoteMarkFragment) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val panel = fragment.rootContainerLayout
                ObjectAnimator.ofFloat(fragment.maskView, "alpha", 0f, 1f).apply { duration = 300 }.start()
                ObjectAnimator.ofFloat(panel, "translationY", panel.height.toFloat(), 0f).apply { duration = 300 }.start()
            }
            1 -> if (fragment.isAdded) fragment.dismissAllowingStateLoss()
            else -> throw IllegalArgumentException("DispatchOrder kind $kind")
        }
    }
}
