/*
 * Shows a centred tip with a title, a text and OK and cancel buttons. Callers set the text through
 * setTipText and setTipTitle after onCreate. The listener receives onViewEvent only when OK is
 * pressed, just before the dialog closes.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.pelnetec.talnenia.R
import ui.base.ViewEventListener

class RegisterTipDialog(context: Context, mode: Int) : GravityDialog(context, mode), View.OnClickListener {
    var listener: ViewEventListener? = null
    lateinit var tipTextView: TextView
    lateinit var tipTitleTextView: TextView
    lateinit var cancelButton: Button
    lateinit var okButton: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_register_tip_layout)
        this.tipTextView = this.findViewById<TextView>(R.id.tip_content_TextView)
        this.tipTitleTextView = this.findViewById<TextView>(R.id.tip_title_TextView)
        this.cancelButton = this.findViewById<Button>(R.id.tip_content_cancel_Button)

        this.okButton = this.findViewById<Button>(R.id.payment_result_OK_Button)
        this.okButton.setOnClickListener(this)
        this.cancelButton.setOnClickListener(this)
        applyGravity(Gravity.CENTER)
        // Back presses and outside taps are disabled, so the user has to pick one of the two
        // buttons.
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)
    }

    override fun onClick(v: View?) {
        if (v === okButton) {
            listener?.onViewEvent(v, "", "")
            dismiss()
        } else if (v == cancelButton) {
            this.dismiss()
        }
    }

    /**
     * Writes to a lateinit view, so calling it before the dialog is created throws
     * UninitializedPropertyAccessException; setTipTitle has the same requirement.
     */
    fun setTipText(text: String) {
        this.tipTextView.text = text
    }

    fun setTipTitle(text: String) {
        this.tipTitleTextView.text = text
    }
}
