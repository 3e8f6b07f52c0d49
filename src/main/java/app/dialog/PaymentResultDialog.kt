/*
 * Shows a payment result sheet at the bottom of the screen and reports resultCode to a
 * ViewEventListener when OK is pressed. Callers set the text through getLabelTextView and the
 * failure icon through updateIcon, both after onCreate.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.tts4.TtsConfig
import com.microsoft.clarity.Clarity
import com.pelnetec.talnenia.R
import ui.base.ViewEventListener

class PaymentResultDialog(context: Context, mode: Int) : GravityDialog(context, mode), View.OnClickListener {
    var listener: ViewEventListener? = null
    /**
     * Set by the caller before the click, and passed unchanged as the third argument of
     * onViewEvent.
     */
    var resultCode = 0
    private lateinit var labelTextView: TextView
    lateinit var iconImageView: ImageView
    lateinit var okButton: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_payment_result_layout)
        window?.decorView?.let { decorView ->
            Clarity.maskView(decorView)
        }
        labelTextView = findViewById(R.id.payment_result_label_TextView)
        iconImageView = findViewById(R.id.payment_result_icon_ImageView)
        okButton = findViewById<Button>(R.id.payment_result_OK_Button)
        okButton.setOnClickListener(this)
        applyGravity(Gravity.BOTTOM)
        // With cancelling and outside touches disabled, the user can close the dialog only through
        // OK.
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)
    }

    override fun onClick(v: View?) {
        if (v === okButton) {
            listener?.onViewEvent(v, "", resultCode)
            dismiss()
        }
    }

    fun getLabelTextView(): TextView {
        return labelTextView
    }

    /**
     * Picks the light or dark failure drawable by the app theme. It needs iconImageView, so call
     * it after onCreate.
     */
    fun updateIcon() {
        if (TtsConfig.isLightTheme()) {
            this.iconImageView.setImageResource(R.drawable.ic_pay_result_failure)
        } else {
            this.iconImageView.setImageResource(R.drawable.ic_pay_result_failure_dark)
        }
    }
}
