/*
 * Binds a phone number or an email address to the account, or replaces the one already bound,
 * using a SetPasswordBinding form in bind mode. onCreate reads AccountSecurityType from the intent
 * and clears both verification-code countdowns. It then switches the form to email or phone and
 * picks the title by whether the current user already has that value. Back walks from the second
 * step to the first before leaving the screen. Next checks the network and the input, then starts
 * UiTaskCoroutine. A result of 517 brings back a chosen country code.
 */
package com.pelnetec.talnenia.ui.account

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.booknote.MineFragment
import app.booknote.UiTaskCoroutine
import app.coroutines.CoroutineDelays
import app.countrycode.SetPasswordBinding
import app.epub.ValueDispatcher
import app.login.DispatchingFunction
import app.tts4.BaseActivity
import app.util.AppUtils
import com.bumptech.glide.d_2
import com.pelnetec.talnenia.R
import dialogs.DialogHelper

class BindPhoneOrEmailActivity : BaseActivity(), View.OnClickListener {
    private lateinit var backView: View
    private lateinit var contentLayout: FrameLayout
    lateinit var nextTextView: TextView
    private lateinit var titleTextView: TextView
    var bindForm: SetPasswordBinding? = null

    /**
     * Stays -1 when the intent has no AccountSecurityType extra. Since -1 is not 4, a missing
     * extra opens the phone form.
     */
    private var accountSecurityType: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return
        val view = layoutInflater.inflate(R.layout.activity_bind_phone_or_email, null)
        setContentView(view)
        backView = findViewById(R.id.register_back_View)
        contentLayout = findViewById(R.id.register_content_layout)
        nextTextView = findViewById(R.id.register_next_TextView)
        nextTextView.setText(R.string.finish)
        titleTextView = findViewById(R.id.register_login_title_TextView)
        backView.setOnClickListener(this)
        nextTextView.setOnClickListener(this)
        accountSecurityType = intent.getIntExtra("AccountSecurityType", -1)
        val form = SetPasswordBinding(this)
        bindForm = form
        // Reset both verification code countdowns
        form.mobileWaitTime = 0
        val mobilePreferences = ValueDispatcher.getAppConfig()
        // The zero is also written to the app config under waitTimeMobile and saved, so the stored
        // value matches the form's field.
        mobilePreferences.editor.putInt("waitTimeMobile", 0)
        mobilePreferences.save()
        val mobileCodeTextView = form.mobileCodeTextView
        mobileCodeTextView?.isEnabled = true
        mobileCodeTextView?.setText(R.string.get_verify_code)
        val handler: Handler = form.handler
        // The mobile block removes pending messages 110 from the form's handler, and the email
        // block removes 111 from the same handler. Each countdown's button is re-enabled and
        // relabelled first.
        handler.removeMessages(110)
        form.emailWaitTime = 0
        val emailPreferences = ValueDispatcher.getAppConfig()
        emailPreferences.editor.putInt("waitTimeEmail", 0)
        emailPreferences.save()
        val emailCodeTextView = form.emailCodeTextView
        emailCodeTextView?.isEnabled = true
        emailCodeTextView?.setText(R.string.get_verify_code)
        handler.removeMessages(111)
        // bindMode is set before the form's view is added and before switchType runs.
        bindForm!!.bindMode = true
        contentLayout.addView(bindForm!!.rootView)
        // Security type 4 binds an email address, any other type a phone number
        if (accountSecurityType == 4) {
            // switchType gets 2 in the email branch and 1 in the phone branch. Both calls pass
            // true.
            bindForm?.switchType(2, true)
            val user = MineFragment.currentUser
            val email = user?.email
            // isNullOrEmpty covers both a null user and an empty value. With no current user, the
            // title reads bind_email rather than replace_bind_email. The same holds for the phone
            // branch.
            if (email.isNullOrEmpty()) {
                titleTextView.setText(R.string.bind_email)
            } else {
                titleTextView.setText(R.string.replace_bind_email)
                bindForm!!.firstLabelTextView!!.setText(R.string.new_email_address)
            }
        } else {
            bindForm?.switchType(1, true)
            val user = MineFragment.currentUser
            val phone = user?.phone
            if (phone.isNullOrEmpty()) {
                titleTextView.setText(R.string.bind_phone)
            } else {
                titleTextView.setText(R.string.replace_bind_phone)
                bindForm!!.firstLabelTextView!!.setText(R.string.new_phone_number)
            }
        }
        bindForm!!.onPasswordChangeCallback = DispatchingFunction(0, this)
    }

    override fun onBackPressed() {
        // On the second step, back returns to the first step, relabels Next as next_step, clears
        // the second step and restores the second label. Only on the first step does it leave the
        // screen.
        if (bindForm!!.isSecondStep) {
            bindForm!!.showFirstStep()
            nextTextView.setText(R.string.next_step)
            bindForm!!.clearSecondStep()
            bindForm!!.getSecondLabelTextView().setText(R.string.input_verify_code)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View) {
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
                    val dialog = DialogHelper.create(builder)
                    builder.onConfirm = { dialog.dismiss() }
                    DialogHelper.show(builder)
                    return
                }
                // The task starts only when checkInput(true) passes. It runs on a scope from
                // CoroutineDelays.createScope(), not on lifecycleScope.
                if (bindForm!!.checkInput(true)) {
                    CoroutineDelays.launch(CoroutineDelays.createScope(), null, null, UiTaskCoroutine(this, null, 5), 3)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 517 with a non-null Intent is handled. The CountryCode extra is shown
        // on the form and stored as defaultCountry. A missing extra gives null, which is passed on
        // as it is.
        if (resultCode == 517) {
            if (data != null) {
                val countryCode = data.getStringExtra("CountryCode")
                bindForm!!.countryCodeTextView!!.setText(countryCode)
                ValueDispatcher.getAppConfig().putString("defaultCountry", countryCode)
            }
        }
    }
}
