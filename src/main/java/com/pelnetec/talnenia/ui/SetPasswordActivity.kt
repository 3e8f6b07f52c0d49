/*
 * Lets the user change their password. onCreate puts a SetPasswordBinding form in reset mode into
 * the content frame, relabels both fields for the new password and its repeat, and lets the form's
 * callback turn the Next button on and off. onClick handles back and Next. When there is no
 * network, Next shows a dialog the user cannot cancel. When there is a network, Next runs both
 * form checks and then launches SetPasswordCoroutine for the current owner.
 */
package com.pelnetec.talnenia.ui

import app.vault.UserScope
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.core2.SetPasswordCoroutine
import app.countrycode.SetPasswordBinding
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.tts4.TtsConfig
import app.util.AppUtils
import com.bumptech.glide.d_2
import com.pelnetec.talnenia.R
import kotlinx.coroutines.launch
import dialogs.DialogHelper

class SetPasswordActivity : BaseActivity(), View.OnClickListener {
    private lateinit var backView: View

    private lateinit var contentLayout: FrameLayout

    lateinit var nextTextView: TextView

    /**
     * Nullable, but it is assigned in onCreate right after the listeners are attached. Every later
     * use goes through !!, so the code relies on onCreate having set it.
     */
    var passwordForm: SetPasswordBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // redirectIfRestricted() returns before anything is inflated, so the lateinit views stay unset
        // and no click listener is ever attached.
        if (redirectIfRestricted()) return
        val view = layoutInflater.inflate(R.layout.activity_set_password, null)
        setContentView(view)
        backView = findViewById(R.id.register_back_View)
        contentLayout = findViewById(R.id.register_content_layout)
        nextTextView = findViewById(R.id.register_next_TextView)
        nextTextView.setText(R.string.reset_password)
        val titleTextView = findViewById<TextView>(R.id.register_login_title_TextView)
        titleTextView.setText(R.string.label_change_password)
        backView.setOnClickListener(this)
        nextTextView.setOnClickListener(this)
        passwordForm = SetPasswordBinding(this)
        contentLayout.addView(passwordForm!!.rootView)
        passwordForm!!.apply {
            // resetPassword is set before applyMode() is called, so the form's mode is applied
            // with the reset flag already on.
            this.resetPassword = true
            applyMode()
            // Each value the form reports enables or disables Next, so Next follows the form's own
            // judgement of the current input.
            onPasswordChangeCallback = { enabled: Boolean -> nextTextView.isEnabled = enabled }
        }
        passwordForm!!.getPasswordEditText().setHint(getString(R.string.new_password))
        passwordForm!!.getConfirmEditText().setHint(getString(R.string.new_password))
        passwordForm!!.firstLabelTextView!!.setText(R.string.new_password)
        passwordForm!!.getSecondLabelTextView().setText(R.string.please_input_password_again)
    }

    override fun onClick(v: View) {
        // While TtsConfig.shouldShowAds() is true, every click is ignored, including back.
        if (TtsConfig.shouldShowAds()) return
        when(v) {
            backView -> {
                onBackPressed()
            }
            nextTextView -> {
                val isConnect = AppUtils.isNetworkConnected()
                if (!isConnect) {
                    val message = getString(R.string.no_network_connect)
                    val builder = d_2.createDefaultOptions(this)
                    builder.title = "\u63d0\u793a"
                    builder.message = message
                    builder.cancelable = false
                    // The dialog handle is taken before onConfirm is assigned, so the action can
                    // refer to it.
                    val dialog = DialogHelper.create(builder)
                    builder.onConfirm = { dialog.dismiss() }
                    DialogHelper.show(builder)
                    return
                }
                // Because && short-circuits, checkConfirm() runs only when checkPassword(true)
                // passes, and the reset starts only when both checks pass.
                if (passwordForm!!.checkPassword(true) && passwordForm!!.checkConfirm()) {
                    val sdk = SdkInitializer.requireSdk()
                    val currentUser = sdk.account.currentOwner()
                    val scope = lifecycleScope
                    // The coroutine is launched in lifecycleScope on ErrorReporter2.dispatcher, so
                    // it is cancelled when the activity's lifecycle is destroyed.
                    scope.launch(ErrorReporter2.dispatcher) { SetPasswordCoroutine(this@SetPasswordActivity, currentUser, 1).invoke(this) }
                }
            }
        }
    }

    /** The password was reset for [user]: the screen closes with RESULT_OK. */
    fun onPasswordReset(user: UserScope) {
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        private const val initialState = 0
    }
}
