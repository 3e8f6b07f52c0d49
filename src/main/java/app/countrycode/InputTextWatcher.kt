/*
 * Text watcher for SetPasswordBinding fields, with type choosing the field. After each edit it
 * clears that field's error marks and refreshes the clear button or tip, or it rechecks whether
 * saving is enabled. Type 2 also caps the name at 30 characters while the text changes.
 */
package app.countrycode

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import ui.toast.ToastUtils
import com.pelnetec.talnenia.R

class InputTextWatcher(private val binding: SetPasswordBinding, private val type: Int) : TextWatcher {
    override fun afterTextChanged(editable: Editable) {
        when (type) {
            // The clear button follows the text: it is visible only when the text is non-empty.
            // Empty text also resets the tip state and calls updateState(false). The tip image
            // hides on every edit.
            0 -> {
                binding.clearErrorsAndTip()
                val text: CharSequence = binding.editText!!.text
                if (text.isNotEmpty()) {
                    binding.showTip(false)
                } else {
                    binding.updateState(false)
                    binding.resetTipState(true)
                }
                binding.tipImageView.visibility = View.GONE
                val currentText: CharSequence = binding.editText!!.text
                if (currentText.isNotEmpty()) {
                    binding.clearImageView.visibility = View.VISIBLE
                } else {
                    binding.clearImageView.visibility = View.GONE
                }
            }
            1 -> {
                binding.clearErrorsAndTip()
                binding.codeErrorTextView.visibility = View.GONE
                binding.codeEditText!!.isSelected = false
            }
            // Types 2, 3 and higher all recompute the save state. Types 3 and higher also reset
            // their own password field's error marks.
            2 -> binding.updateSaveTextEnabled()
            3 -> {
                binding.updateSaveTextEnabled()
                binding.passwordEditText.isSelected = false
                binding.passwordErrorTipTextView.visibility = View.GONE
            }
            else -> {
                binding.updateSaveTextEnabled()
                binding.passwordEditTextTwo.isSelected = false
                binding.passwordErrorTipTextViewTwo.visibility = View.GONE
            }
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        when (type) {
            2 -> {
                // Names are limited to 30 characters
                if (charSequence.length > 30) {
                    ToastUtils.showShortToast(R.string.max_length_30)
                    // Example: pasting 35 characters keeps the first 30, shows a toast and puts
                    // the cursor at 30. setText fires the watcher again with length 30, which
                    // matches neither branch, so it does not loop.
                    val temp = charSequence.toString().substring(0, 30)
                    binding.nameEditText!!.setText(temp)
                    binding.nameEditText!!.setSelection(temp.length)
                } else if (charSequence.length < 30) {
                    binding.nameErrorTextView.visibility = View.GONE
                    binding.nameEditText!!.isSelected = false
                }
            }
            else -> {
            }
        }
    }
}
