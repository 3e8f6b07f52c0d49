/*
 * Hosts two prompts in one class, chosen by the constructor's mode. Mode 0 inflates the
 * delete-account layout and reports the request to a QueryDriver. Any other mode inflates the
 * purchase-failure layout and reports retry or feedback to a DialogResultCallback. The same two
 * view fields hold whichever layout's views were bound, so onClick branches on mode again to know
 * what each one means.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.callback.DialogResultCallback
import app.core2.QueryDriver
import com.pelnetec.talnenia.R

// Mode 0 shows the delete-account prompt, any other mode the purchase-failure prompt.
class DeleteOrRetryDialog(context: Context, private val mode: Int) : GravityDialog(context, 0), View.OnClickListener {

    lateinit var primaryTextView: TextView
    lateinit var secondaryView: TextView
    /**
     * Cast at click time, to QueryDriver in mode 0 and to DialogResultCallback otherwise. A
     * listener of the other type makes the cast throw ClassCastException, while null turns the
     * click into a no-op.
     */
    var listener: Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        when (mode) {
            0 -> {
                super.onCreate(savedInstanceState)
                setContentView(R.layout.dialog_delete_prompt_layout)
                this.primaryTextView = this.findViewById(R.id.delete_account_cancel_TextView)
                this.secondaryView = this.findViewById(R.id.delete_account_request_TextView)
                this.applyGravity(Gravity.CENTER)
                this.primaryTextView.setOnClickListener(this)
                this.secondaryView.setOnClickListener(this)
            }

            else -> {
                super.onCreate(savedInstanceState)
                setContentView(R.layout.dialog_purchase_failure_layout)
                // A Button is a TextView, so the retry button fits this field; onClick casts it
                // back to Button.
                this.secondaryView = (this.findViewById(R.id.failure_retry_Button) as Button)
                this.primaryTextView = (this.findViewById(R.id.fauilure_feedback_TextView) as TextView)
                this.secondaryView.setOnClickListener(this)
                this.primaryTextView.setOnClickListener(this)
            }
        }
    }

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                if (v === this.primaryTextView) {
                    this.dismiss()
                } else if (v === this.secondaryView) {
                    // The request is forwarded with code 0 and the dialog stays open, leaving
                    // dismissal to the receiver.
                    val listener = this.listener as QueryDriver?
                    listener?.onDialogViewClick(this, this.secondaryView as View, 0)
                }
            }

            else -> {
                if (v === this.secondaryView as Button) {
                    val listener = this.listener as DialogResultCallback?
                    listener?.onResult(v, "retry", "")
                } else if (v === this.primaryTextView) {
                    val listener = this.listener as DialogResultCallback?
                    listener?.onResult(v, "", "")
                }
                // Runs after either button, so both retry and feedback close the prompt once the
                // callback returns.
                this.dismiss()
            }
        }
    }
}
