/*
 * Animator listener for the reader toolbar whose kind picks the effect. Kind 1 shows the title
 * layout at start and, at end, clears isAnimating and fires the completion callback. Kind 2 shows
 * the bottom container at start. Kind 0 hides the bottom container at end. Showing at start keeps
 * the view visible for the whole animation.
 */
package app.reader.option

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.util.Log
import android.view.View

class ToolsAnimatorListener(
    val host: ReaderToolbarLayout,
    val kind: Int,
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        when (kind) {
            1 -> {
                host.commTitleLayout.visibility = View.VISIBLE
            }

            2 -> {
                host.bottomContainerLayout.visibility = View.VISIBLE
            }

            else -> super.onAnimationStart(animation)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            0 -> {
                // 隐藏动画结束后再设为 GONE
                host.bottomContainerLayout.visibility = View.GONE
            }

            1 -> {
                host.isAnimating = false
                Log.d("ReaderPerf", "showToolsLayout: 显示动画结束")
                host.onToolbarTransitionCompleted?.invoke()
            }

            else -> super.onAnimationEnd(animation)
        }
    }
}
