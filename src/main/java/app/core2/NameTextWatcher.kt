/*
 * Watches the name field of EditNameActivity in one of two modes. In type 0, after each edit it
 * enables confirm only for non-blank text and shows the clear icon for any text. Any other type
 * caps the text at 30 characters while it changes.
 */
package app.core2

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.EditNameActivity
import ui.toast.ToastUtils

class NameTextWatcher(val type: Int, val activity: EditNameActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        when (type) {
            0 -> {
                activity.run {
                    // Because of the trim, three spaces leave confirm disabled while the clear
                    // icon still shows.
                    confirmTextView.isEnabled = editNameEditText.text.toString().trim().length > 0

                    if (editNameEditText.text.isNotEmpty()) {
                        clearImageView.visibility = View.VISIBLE
                    } else {
                        clearImageView.visibility = View.GONE
                    }
                }

            }
            else -> {
            }
        }

    }
    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
    }
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        when (type) {
            0 -> {

            }
            else -> {
                val changeName = charSequence.toString()
                // For text over 30 characters, such as a 31-character paste, it shows a toast,
                // keeps the first 30, and moves the cursor to the end. The setText call re-enters
                // here with exactly 30, which matches neither branch.
                if (charSequence.length > 30) {
                    ToastUtils.showShortToast(R.string.max_length_30)
                    val changeName30 = changeName.substring(0, 30)
                    activity.editNameEditText.setText(changeName30)
                    activity.editNameEditText.setSelection(changeName30.length)
                } else if (charSequence.length < 30) {
                    activity.editNameEditText.isSelected = false
                }

            }
        }
    }
}
