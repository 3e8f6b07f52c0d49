/*
 * Fragment base that plays the same slide-in transition right after every activity launch. Both
 * launch methods are final, so subclasses cannot skip the animation.
 */
package ui.base

import android.content.Intent
import androidx.fragment.app.Fragment
import com.pelnetec.talnenia.R

open class TransitionFragment : Fragment() {

    final override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        requireActivity().overridePendingTransition(R.anim.base_slide_in_right, R.anim.base_anim_normal)
    }

    final override fun startActivityForResult(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        requireActivity().overridePendingTransition(R.anim.base_slide_in_right, R.anim.base_anim_normal)
    }
}
