/*
 * One animator listener whose behaviour is chosen by kind, with primary and secondary holding that
 * kind's targets as Any and cast on use. Kind 2, built by the secondary constructor, adds the
 * animator to the tab's set at start and removes it from both registry and tab at end. Kind 0
 * hides the toolbar's title layout, clears transitioning, then runs the optional action and the
 * completion callback. Kind 1 clears the holder's target and then runs next. Any other kind sets
 * alpha back to 1 and applies it to the view.
 */
package app.reader.option

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import app.anim.AnimatorRegistry
import app.dispatch.AnimationHolder
import app.ui.HomeTab
import app.view.AlphaHolder
import app.view.AnimatorUtils

class MultiAnimatorListener(
    val kind: Int,
    val primary: Any,
    val secondary: Any?,
) : AnimatorListenerAdapter() {
    constructor(homeTab: HomeTab, context: AnimatorRegistry) : this(
        kind = 2,
        primary = context,
        secondary = homeTab,
    )

    override fun onAnimationStart(animation: Animator) {
        when (kind) {
            2 -> {
                val target = secondary as HomeTab
                target.activeAnimators.add(animation)
            }

            else -> super.onAnimationStart(animation)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            0 -> {
                val target = primary as ReaderToolbarLayout
                // 8 is View.GONE.
                target.commTitleLayout.visibility = 8
                target.transitioning = false
                val action = secondary as (() -> Unit)?
                action?.invoke()
                target.onToolbarTransitionCompleted?.invoke()
            }

            1 -> {
                val holder = primary as AnimationHolder
                holder.target = null
                val next = secondary as () -> Unit
                next.invoke()
            }

            2 -> {
                val registry = primary as AnimatorRegistry
                registry.remove(animation)
                val tab = secondary as HomeTab
                tab.activeAnimators.remove(animation)
            }

            else -> {
                val callback = primary as AlphaHolder
                callback.property.setValue(1.0f)
                val view = secondary as View
                AnimatorUtils.applyAlpha(view, callback)
            }
        }
    }
}
