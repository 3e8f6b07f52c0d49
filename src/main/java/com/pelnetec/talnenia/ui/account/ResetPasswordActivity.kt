/*
 * Runs a password reset screen in two steps, a verification step and then a password step, both
 * drawn by a SetPasswordBinding placed in the content frame. onCreate builds the binding in reset
 * mode, picks its account type from the "fromEmail" extra, and later fills in the passed account.
 * The next button either checks and submits the verification code, or checks the password fields
 * and starts the reset coroutine. Back from the password step goes back to the verification step
 * instead of closing the screen.
 */
package com.pelnetec.talnenia.ui.account

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.countrycode.SetPasswordBinding
import app.login.DispatchingFunction
import app.login.ResetPasswordAction
import app.store.ActionCoroutine
import app.tts4.BaseActivity
import app.util.AppUtils
import app.epub.ValueDispatcher as ConfigStore
import dialogs.DialogHelper
import com.bumptech.glide.d_2
import com.pelnetec.talnenia.R
import kotlinx.coroutines.launch
import app.coroutines.CoroutineDelays

class ResetPasswordActivity : BaseActivity(), View.OnClickListener {
    var binding: SetPasswordBinding? = null
    private lateinit var contentLayout: FrameLayout
    private lateinit var backView: View
    lateinit var nextTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When redirectIfRestricted returns true, onCreate stops here, so no layout, binding or
        // click listeners are set up.
        if (redirectIfRestricted()) {
            return
        }
        setContentView(layoutInflater.inflate(R.layout.activity_reset_password, null))

        backView = findViewById(R.id.register_back_View)
        contentLayout = findViewById(R.id.register_content_layout)
        nextTextView = findViewById(R.id.register_next_TextView)
        nextTextView.setText(R.string.next_step)
        findViewById<TextView>(R.id.register_login_title_TextView)
            .setText(R.string.reset_password)
        backView.setOnClickListener(this)
        nextTextView.setOnClickListener(this)

        // 密码设置控制器
        val passwordBinding = SetPasswordBinding(this)
        binding = passwordBinding
        passwordBinding.resetMode = true
        contentLayout.addView(passwordBinding.rootView)

        // A missing "fromEmail" extra reads as false, so account type 1 is used unless the caller
        // passes true, which selects type 2.
        if (intent.getBooleanExtra("fromEmail", false)) {
            binding?.setAccountType(2, true)
        } else {
            binding?.setAccountType(1, true)
        }
        binding!!.listener = DispatchingFunction(1, this)

        val account = intent.getStringExtra("account")
        // The account from the intent may be null. It is put into the form's account field by a
        // task posted on this thread's looper 200 ms after onCreate.
        Handler().postDelayed({ binding!!.editText!!.setText(account) }, 200)
        binding!!.getPasswordEditText().setHint(getString(R.string.please_input_new_password))
        binding!!.getConfirmPasswordEditText().setHint(getString(R.string.please_input_new_password_again))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 517 with data is handled. The country code is shown in the binding and
        // stored under "defaultCountry" in the app config; it may be null if the extra is absent.
        if (resultCode == 517 && data != null) {
            val countryCode = data.getStringExtra("CountryCode")
            binding!!.countryCodeTextView!!.setText(countryCode)
            ConfigStore.getAppConfig()
                .putString("defaultCountry", countryCode)
            return
        }
    }

    override fun onBackPressed() {
        // On the password step, back returns to the verify step, resets the input and restores the
        // next-step and verify-code texts; only on the verify step does the screen close.
        if (binding!!.isPasswordStep) {
            binding!!.showVerifyStep()
            nextTextView.setText(R.string.next_step)
            binding!!.resetInput()
            binding!!.getVerifyCodeTextView().setText(R.string.input_verify_code)
            return
        }
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        if (v === backView) {
            onBackPressed()
            return
        }

        if (v === nextTextView) {

            // Without a network, a dialog that can't be cancelled is shown and the click does
            // nothing more. Its confirm action dismisses the dialog captured from the line above.
            if (!AppUtils.isNetworkConnected()) {
                val message = getString(R.string.no_network_connect)
                val builder = d_2.createDefaultOptions(this)
                builder.title = "提示"
                builder.message = message
                builder.cancelable = false
                val dialog = DialogHelper.create(builder)
                builder.onConfirm = { dialog.dismiss() }
                DialogHelper.show(builder)
                return
            }

            // Both the input check and the confirmation match must pass; otherwise the click is
            // ignored.
            if (binding!!.isPasswordStep) {
                val passwordBinding = binding!!
                val resetAction = ResetPasswordAction(this, 0)
                if (passwordBinding.checkPasswordInput(true) && SetPasswordBinding.isPasswordConfirmed(passwordBinding)) {
                    // The coroutine runs in a scope from CoroutineDelays.createScope() rather than
                    // lifecycleScope, with action variant 0.
                    CoroutineDelays.createScope().launch { ActionCoroutine(passwordBinding, resetAction, 17).invoke(null) }
                    return
                }
            } else if (binding!!.checkVerifyCode(true)) {
                binding!!.submitVerifyCode(ResetPasswordAction(this, 1), false)
            }
        }
    }
}
