package anim

import android.view.animation.Animation
import com.pelnetec.talnenia.ui.widgets.ExpandTextView

/**
 * Animation listener for the app's views. Kind 1: the height animation of an [ExpandTextView]
 * has ended, so the view measures its text again.
 */
class ViewAnimationListener(private val kind: Int, private val target: Any) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        if (kind == 1) {
            val view = target as ExpandTextView
            view.animating = false
            view.requestLayout()
            view.invalidate()
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
