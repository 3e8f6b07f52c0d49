/*
 * Focus listener whose type selects the field it manages. Types 0 to 2 cast the listener to
 * SetPasswordBinding and any other type casts it to EditNameActivity, so a listener of the wrong
 * class fails the cast. Losing focus hides the clear button or runs validation. Gaining focus
 * shows the clear button when there is text, or clears error marks.
 */
package app.countrycode

import android.view.View
import com.pelnetec.talnenia.ui.EditNameActivity

class FocusChangeHandler(private val listener: View.OnClickListener, private val type: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        when (type) {
            // Main text field: on blur, a non-empty value shows the tip and the clear button
            // hides. On focus with text, the clear button returns and updateState(false) runs.
            0 -> {
                val binding = listener as SetPasswordBinding
                if (!hasFocus) {
                    val text: CharSequence = binding.editText!!.text
                    if (text.isNotEmpty()) {
                        binding.showTip(true)
                    }
                }
                if (!hasFocus) {
                    binding.clearImageView.visibility = View.GONE
                } else {
                    val text: CharSequence = binding.editText!!.text
                    if (text.isNotEmpty()) {
                        binding.clearImageView.visibility = View.VISIBLE
                        binding.updateState(false)
                    }
                }
            }
            // First password field: blur runs validatePassword(true), and focus unselects the
            // field and hides its error tip.
            1 -> {
                val binding = listener as SetPasswordBinding
                if (!hasFocus) {
                    binding.validatePassword(true)
                } else {
                    binding.passwordEditText.isSelected = false
                    binding.passwordErrorTipTextView.visibility = View.GONE
                }
            }
            2 -> {
                val binding = listener as SetPasswordBinding
                if (hasFocus) {
                    binding.passwordEditTextTwo.isSelected = false
                    binding.passwordErrorTipTextViewTwo.visibility = View.GONE
                } else if (binding.validatePassword(false)) {
                    binding.validatePasswordsMatch()
                }
            }
            else -> {
                // Name screen: the clear button shows only while the field has focus and holds
                // text.
                val activity = listener as EditNameActivity
                if (!hasFocus) {
                    activity.clearImageView.visibility = View.GONE
                } else {
                    val text: CharSequence = activity.editNameEditText.text
                    if (text.isNotEmpty()) {
                        activity.clearImageView.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
