/*
 * Animates an ExpandTextView's height between two values. Each frame it sets the target view's
 * layout height and the text view's maxHeight, and fades the text view's alpha toward 1.
 */
package app.ui4

import android.view.animation.Animation
import android.view.animation.Transformation
import com.pelnetec.talnenia.ui.widgets.ExpandTextView

class ExpandHeightAnimation(private val expandTextView: ExpandTextView, private val targetView: ExpandTextView, private val startHeight: Int, private val endHeight: Int) :
    Animation() {

    init {
        duration = expandTextView.maxCharCount.toLong()
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // Linear blend, e.g. start 100 and end 300 at interpolatedTime 0.5 give 200.
        val newHeight = (startHeight + (endHeight - startHeight) * interpolatedTime).toInt()

        targetView.layoutParams.height = newHeight
        expandTextView.maxHeight = newHeight

        // 在动画过程中同时改变透明度
        val startAlpha = expandTextView.ellipsisRatio
        val endAlpha = 1f // 假设结束透明度为 1（完全显示）
        if (startAlpha != endAlpha) {
            expandTextView.alpha = startAlpha + (endAlpha - startAlpha) * interpolatedTime
        }
    }

    /**
     * Returning true tells the framework the animated view's bounds change, since its layout
     * height is rewritten.
     */
    override fun willChangeBounds(): Boolean {
        return true
    }
}
