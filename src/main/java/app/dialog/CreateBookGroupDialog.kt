/*
 * Asks the user for a shelf group name, limits the text to maxLength characters and hands a
 * trimmed, non-blank name to OnBookGroupCreateListener.onConfirm. A text watcher added in onCreate
 * keeps the OK and clear controls in step with the input. onClick turns an OK press into either a
 * NamedShelfGroup or FallbackShelf before acting on it.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.e2e.UiConstants
import app.shelf2.FallbackShelf
import app.shelf2.NamedShelfGroup
import androidx.core.widget.doAfterTextChanged
import app.util10.ByteUtils
import com.pelnetec.talnenia.R
import ui.toast.ToastUtils

class CreateBookGroupDialog(
    context: Context,
    var listener: OnBookGroupCreateListener?
) : Dialog(context), View.OnClickListener {

    /**
     * Upper bound on the group name's length, enforced while typing and again when OK is pressed.
     */
    val maxLength = 20
    lateinit var titleView: TextView
    private lateinit var cancelButton: Button
    lateinit var okButton: Button
    lateinit var inputEditText: EditText
    lateinit var clearInputImageView: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_create_book_group_layout)
        titleView = findViewById(R.id.create_book_group_title_TextView)
        cancelButton = findViewById(R.id.create_book_group_cancel_Button)
        okButton = findViewById(R.id.create_book_group_ok_Button)
        inputEditText = findViewById(R.id.create_book_group_input_EditText)
        clearInputImageView = findViewById(R.id.create_book_group_clear_input_ImageView)

        val params = window!!.attributes
        params.gravity = Gravity.CENTER
        params.width = (ByteUtils.getScreenWidth() * 0.8f).toInt()
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.setAttributes(params)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)

        findViewById<View>(android.R.id.content)?.let { UiConstants.defaultValue }
        val uiVal = UiConstants.defaultValue
        cancelButton.setOnClickListener(this)
        okButton.setOnClickListener(this)
        clearInputImageView.setOnClickListener(this)

        // Pasting 25 characters shows the max-length toast, keeps the first 20 and puts the cursor
        // at 20; the rerun then enables OK and shows the clear icon.
        inputEditText.doAfterTextChanged { s ->
            if (s!!.length == 0) {
                clearInputImageView.visibility = View.GONE
                okButton.alpha = 0.4f
                okButton.isEnabled = false
            } else {
                // Truncating triggers this again with exactly maxLength chars, so it does not loop.
                if (s.length > maxLength) {
                    ToastUtils.showShortToast(R.string.input_text_max_prompt)
                    inputEditText.setText(s.subSequence(0, maxLength))
                    inputEditText.setSelection(maxLength)
                }
                okButton.alpha = 1f
                okButton.isEnabled = true
                clearInputImageView.visibility = View.VISIBLE
            }
        }
        // Setting empty text fires the watcher once, so the dialog opens with OK disabled at 0.4
        // alpha and the clear icon hidden.
        inputEditText.setText("")
    }

    override fun onClick(v: View) {
        when (v) {
            cancelButton -> {
                dismiss()
            }
            clearInputImageView -> {
                // The watcher then hides this icon and disables OK again.
                inputEditText.setText("")
            }
            // Text made only of spaces trims to empty and becomes FallbackShelf, so a toast
            // appears and the dialog stays open; "  Poems  " instead becomes
            // NamedShelfGroup("Poems").
            okButton -> {
                ((inputEditText.text?.toString())?.let {
                    // 创建新建
                    val trim = it.trim()
                    if (trim.isNotEmpty()) {
                        NamedShelfGroup(
                            name = if (trim.length > maxLength) {
                                trim.substring(0, maxLength)
                            } else {
                                trim
                            }
                        )
                    } else {
                        // no name
                        FallbackShelf.INSTANCE
                    }
                } ?: run {
                    FallbackShelf.INSTANCE
                }).let { group ->
                    when (group) {
                        is NamedShelfGroup -> {
                            // The listener is told before dismissal; with no listener the dialog
                            // still closes and the name is dropped.
                            listener?.onConfirm(this, group.name)
                            dismiss()

                        }

                        is FallbackShelf -> {
                            ToastUtils.showShortToast(R.string.dialog_create_book_group_tip)
                            return
                        }
                    }
                }
            }
        }
    }
}
