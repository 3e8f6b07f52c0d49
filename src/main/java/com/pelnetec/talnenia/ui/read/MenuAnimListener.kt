/*
 * Makes the NoteMarkFragment's menu container visible (index 0), or its mask view (any other
 * index), as the animator starts, so each view appears exactly when its slide or fade begins.
 */
package com.pelnetec.talnenia.ui.read

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class MenuAnimListener(val index: Int, val fragment: NoteMarkFragment) :
    AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        when (index) {
            0 -> {
                super.onAnimationStart(animation)
                val rootContainerLayout = fragment.rootContainerLayout
                rootContainerLayout.visibility = View.VISIBLE
            }
            else -> {
                super.onAnimationStart(animation)
                val maskView = fragment.maskView
                maskView.visibility = View.VISIBLE
            }
        }
    }
}
