/*
 * Runs a two-step account registration screen: the first step takes an email or phone account with
 * a verification code and an agreement checkbox, and the second step sets the password. The
 * SetPasswordBinding held in presenter owns the input views and the isPasswordStep and
 * registerType state, while the activity switches titles, labels and which layouts are visible.
 * Every click goes through onClick, which checks network first for the policy links and the next
 * button, and then picks a branch by the clicked view and the current step. Back in the password
 * step returns to the first step instead of closing. A country code picked on another screen comes
 * back through onActivityResult.
 */
package com.pelnetec.talnenia.ui.account.register

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.d_2
import com.pelnetec.talnenia.R
import speech.RegisterVerifyContinuation
import dialogs.DialogHelper
import analytics.AuthScreen
import analytics.LoginMethod
import app.util9.AppUtil
import app.tts4.BaseActivity
import app.dispatchers.AppDispatchers as CoroutineContexts
import app.tts4.CoroutineErrorHandler
import app.tts4.ConsentCheckContinuation
import app.tts4.PolicyLinkHandler
import app.bridge.CallbackAdapter
import app.core2.TaggedDispatcher
import app.coroutines.CoroutineDelays
import app.dialog.MultiModeDialog
import functions.ResultLambda
import app.login.AuthEntryTracker
import app.login.LoginHelpers
import app.countrycode.RegisterActivityAction
import app.countrycode.RegisterActivityAction2
import app.countrycode.SetPasswordBinding
import app.epub.ValueDispatcher
import ui.toast.ToastUtils
import app.util.AppUtils

/**
 * One onClick serves all five clickable views, told apart by reference identity, so any new
 * clickable view needs both a listener here and its own branch there.
 */
class RegisterActivity : BaseActivity(), View.OnClickListener {
    /**
     * Hold the account text typed under each registration type, so switching type and back
     * restores it; both start empty.
     */
    private var savedEmail: String = ""
    private var savedPhone: String = ""
    /**
     * Assigned once in onCreate and then dereferenced with !! by every other method, so none of
     * them may run before onCreate has set it.
     */
    var presenter: SetPasswordBinding? = null
    private lateinit var backView: View
    private lateinit var contentLayout: FrameLayout
    private lateinit var userAgreeLayout: View
    lateinit var nextTextView: TextView
    private lateinit var privacyTextView: TextView
    private lateinit var protocolTextView: TextView
    private lateinit var titleTextView: TextView
    lateinit var agreeCheckBox: CheckBox
    private lateinit var tipTextView: TextView
    private lateinit var registerTypeTextView: TextView
    private lateinit var registerTypeLayout: LinearLayout
    private lateinit var registerTypeImageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When this returns true, onCreate stops before inflating, so every lateinit view field
        // and presenter stay unset for this instance.
        if (this.redirectIfRestricted()) {
            return
        }

        AuthEntryTracker.attachAuthObserver(this, AuthScreen.Register)

        val view = this.layoutInflater.inflate(R.layout.activity_register, null)
        this.setContentView(view)

        this.backView = view.findViewById(R.id.register_back_View)
        this.contentLayout = view.findViewById(R.id.register_content_layout)
        this.nextTextView = view.findViewById(R.id.register_next_TextView)
        this.nextTextView.setText(R.string.next_step)
        this.protocolTextView = view.findViewById(R.id.register_use_protocol_TextView)
        this.protocolTextView.setText(R.string.text_user_agreement)
        this.privacyTextView = view.findViewById(R.id.register_use_privacy_TextView)
        this.privacyTextView.setText(R.string.text_privacy_agreement)
        this.userAgreeLayout = view.findViewById(R.id.register_user_agree_layout)

        this.titleTextView = view.findViewById(R.id.register_login_title_TextView)
        this.titleTextView.setText(R.string.use_email_register)
        this.registerTypeLayout = view.findViewById(R.id.register_type_change_Layout)
        this.agreeCheckBox = view.findViewById(R.id.register_use_agree_CheckBox)
        val userDescriptionTextView: TextView = view.findViewById(R.id.register_use_description_TextView)
        userDescriptionTextView.setText(R.string.sso_login_read_agree)
        this.registerTypeTextView = view.findViewById<TextView>(R.id.register_type_change_TextView)
        this.tipTextView = view.findViewById<TextView>(R.id.register_tip_TextView)
        // The initial views describe email registration: an email title, a switch label offering
        // phone, the tip hidden, the checkbox unchecked and the type image selected, which matches
        // the email branch of the type switch in onClick.
        this.tipTextView.visibility = View.GONE
        this.registerTypeImageView = view.findViewById<ImageView>(R.id.register_type_change_ImageView)
        this.registerTypeTextView.text = getString(R.string.use_phone_register)
        this.agreeCheckBox.isChecked = false
        this.registerTypeImageView.isSelected = true

        this.backView.setOnClickListener(this)
        this.nextTextView.setOnClickListener(this)
        this.protocolTextView.setOnClickListener(this)
        this.privacyTextView.setOnClickListener(this)
        this.registerTypeLayout.setOnClickListener(this)

        // The binding's root view is placed inside contentLayout, so its inputs appear between
        // this screen's header and its agreement row.
        this.presenter = SetPasswordBinding(this)
        this.contentLayout.addView(this.presenter!!.rootView)
        this.presenter!!.actionListener = RegisterActivityAction(this, 2)
    }

    /**
     * Moves to the password step once the code step passes. An empty code shows a toast and fails,
     * and otherwise validate(true) decides. Nothing in this class calls it.
     */
    fun showSetPasswordStep() {
        val verifyStepValid = if (this.presenter!!.verifyCodeInput!!.text.length <= 0) {
            ToastUtils.showToast(R.string.input_verify_code)
            false
        } else {
            this.presenter!!.validate(true)
        }
        if (verifyStepValid) {
            this.presenter!!.enterPasswordMode()
            // onClick and onBackPressed branch on this flag, so it has to be set before the step's
            // labels change.
            this@RegisterActivity.presenter!!.isPasswordStep = true
            nextTextView.text = getString(R.string.register_now)
            titleTextView.text = getString(R.string.set_password)
            userAgreeLayout.visibility = View.GONE
            registerTypeLayout.visibility = View.GONE
            tipTextView.visibility = View.VISIBLE
            // Runs last, after the step flag, labels and visibility changes above are all in
            // place.
            presenter!!.onStepChanged()
        }
    }

    /**
     * Only result code 517 with non-null data is handled. The CountryCode extra may be null and is
     * written as is both to the country view and to the stored defaultCountry value.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 517 && data != null) {
            val countryCode: String? = data.getStringExtra("CountryCode")
            presenter!!.countryCodeView!!.text = countryCode
            ValueDispatcher.getInstance().putString("defaultCountry", countryCode)
        }
    }

    /**
     * In the password step this undoes showSetPasswordStep: registerType 1 brings back the phone
     * title and any other value the email title, the agreement and type layouts show again, the
     * tip hides, and the verify hint and next label are reset. Otherwise the default back handling
     * runs.
     */
    override fun onBackPressed() {
        if (this@RegisterActivity.presenter!!.isPasswordStep) {
            this@RegisterActivity.presenter!!.reset()
            if (this@RegisterActivity.presenter!!.registerType == 1) {
                this.titleTextView.setText(R.string.use_phone_register)
            } else {
                this.titleTextView.setText(R.string.use_email_register)
            }
            this.userAgreeLayout.visibility = View.VISIBLE
            this.registerTypeLayout.visibility = View.VISIBLE
            this.tipTextView.visibility = View.GONE
            this.nextTextView.setText(R.string.next_step)
            this.presenter!!.resetStep()
            this.presenter!!.verifyHint().setText(R.string.input_verify_code)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View) {
        if (v === this.backView) {
            this.onBackPressed()
        } else if (v === this.protocolTextView) {
            // Without a network connection a tip dialog is shown and no policy request starts.
            if (!AppUtils.isNetworkConnected()) {
                showTip(getString(R.string.no_network_connect))
                return
            }
            // A null language is read once more before use.
            var service = AppUtil.getCurrentLanguage()
            val callback = RegisterActivityAction(this, 0)
            if (service == null) {
                service = AppUtil.getCurrentLanguage()
            }
            // The policy page is loaded in a new scope, and PolicyLinkHandler is wrapped as the
            // coroutine's error handler. The protocol and privacy branches differ only in the
            // numbers passed to RegisterActivityAction, PolicyLinkHandler and
            // ConsentCheckContinuation.
            val scope = CoroutineDelays.createScope()
            val errorReporter = PolicyLinkHandler(service, callback, 1)
            CoroutineDelays.launch(scope, CoroutineErrorHandler(errorReporter), null, ConsentCheckContinuation(callback, service, null, 0), 2)
        } else if (v === this.privacyTextView) {
            if (!AppUtils.isNetworkConnected()) {
                showTip(getString(R.string.no_network_connect))
                return
            }
            var service = AppUtil.getCurrentLanguage()
            val callback = RegisterActivityAction(this, 1)
            if (service == null) {
                service = AppUtil.getCurrentLanguage()
            }
            val scope = CoroutineDelays.createScope()
            val errorReporter = PolicyLinkHandler(service, callback, 0)
            CoroutineDelays.launch(scope, CoroutineErrorHandler(errorReporter), null, ConsentCheckContinuation(callback, service, null, 1), 2)
        } else if (v === this.nextTextView) {
            // The next button also needs network in both steps.
            if (!AppUtils.isNetworkConnected()) {
                showTip(getString(R.string.no_network_connect))
                return
            }

            if (this.presenter!!.isPasswordStep) {
                val binding = this.presenter!!
                val resultCallback = ResultLambda(20)
                // If either check fails, nothing else runs in this branch and no request is sent.
                if (binding.validateSubmit(true) && SetPasswordBinding.checkPasswordInput(binding)) {
                    var verifyToken = binding.verifyToken
                    // A blank token is made null, so the empty and whitespace cases both end in
                    // the invalid-code toast with resultCallback given false.
                    if (verifyToken.isNullOrBlank()) {
                        verifyToken = null
                    }
                    if (verifyToken == null) {
                        ToastUtils.showToast(R.string.invalid_verification_code)
                        resultCallback.invoke(false)
                        return
                    }
                    // registerType 2 means email and any other value means phone, the same split
                    // the type switch uses.
                    val loginMethod = if (binding.registerType == 2) LoginMethod.Email else LoginMethod.Phone
                    val password = binding.passwordInput().text.toString()
                    val confirmPassword = binding.confirmPasswordInput!!.text.toString()
                    val account = binding.accountInput!!.text.toString()
                    // Phone accounts are sent together with the selected country code
                    val fullAccount = if (binding.registerType != 2) {
                        // The country code text goes in front of the account with no separator; if
                        // readCountryCode returned "44" for account "7700123", the account sent
                        // would be "447700123".
                        LoginHelpers.readCountryCode(binding.countryCodeView!!) + account
                    } else {
                        account
                    }
                    // The shared counter is raised while holding LoginHelpers.lock, and the
                    // pre-increment gives the new value, so a counter at 5 yields request id 6 and
                    // concurrent callers never share an id.
                    val requestId = synchronized(LoginHelpers.lock) {
                        ++LoginHelpers.timestamp
                    }
                    val source = AuthEntryTracker.sessionCache.sessionFor(binding.activity, AuthScreen.Login)
                    // It runs on the background dispatcher inside the binding activity's
                    // lifecycleScope, so it is cancelled when that activity is destroyed. The
                    // result reaches resultCallback through the continuation.
                    CoroutineDelays.launch(
                        binding.activity.lifecycleScope,
                        CoroutineContexts.background,
                        null,
                        RegisterVerifyContinuation(binding, password, confirmPassword, source, loginMethod, verifyToken, requestId, fullAccount, resultCallback, null),
                        2
                    )
                    return
                }
            } else {
                // In the first step an empty verification code shows a toast and stops, and
                // otherwise validate(true) must pass.
                val verifyStepValid = if (this.presenter!!.verifyCodeInput!!.text.length <= 0) {
                    ToastUtils.showToast(R.string.input_verify_code)
                    false
                } else {
                    this.presenter!!.validate(true)
                }
                if (verifyStepValid && this.presenter!!.validate(true)) {
                    // Without agreement a dialog is shown instead of submitting. Its window
                    // attributes are changed only after show(), with a 0.25 dim behind it and blur
                    // cleared.
                    if (!agreeCheckBox.isChecked) {
                        val dialog = MultiModeDialog(this, 0)
                        dialog.show()
                        val layoutParams: WindowManager.LayoutParams? = dialog.window?.attributes
                        layoutParams!!.dimAmount = 0.25f
                        dialog.window?.attributes = layoutParams
                        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
                        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                        dialog.listener = TaggedDispatcher(7, this)
                    } else {
                        // With agreement checked, the binding submits the first step and hands
                        // RegisterActivityAction2 as the follow-up.
                        this.presenter!!.submit(RegisterActivityAction2(this, 0), false)
                    }
                }
            }
        } else if (v === this.registerTypeLayout) {
            // Before the type changes, the verification code and the binding's input are cleared
            // so nothing carries over to the other type.
            if (this@RegisterActivity.presenter != null) {
                val verifyCodeInput = this@RegisterActivity.presenter!!.verifyCodeInput
                if (verifyCodeInput != null) {
                    verifyCodeInput.setText("")
                }
            }
            if (this@RegisterActivity.presenter != null) {
                this@RegisterActivity.presenter!!.clearInput(true)
            }
            // Type 1 switches to 2, email: the phone text is saved, the email keyboard is set, the
            // saved email is restored and the image is selected. The else branch does the reverse,
            // from email to phone.
            if (this@RegisterActivity.presenter!!.registerType == 1) {
                this@RegisterActivity.presenter!!.switchType(2, true)
                registerTypeTextView.text = getString(R.string.use_phone_register)
                titleTextView.text = getString(R.string.use_email_register)
                // The text is trimmed before it is saved, so restoring it later drops any leading
                // or trailing spaces the user typed.
                savedPhone = presenter?.accountInput?.text?.trim().toString()
                presenter?.accountInput?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                presenter?.accountInput?.setText(savedEmail)
                registerTypeImageView.isSelected = true
            } else {
                this@RegisterActivity.presenter!!.switchType(1, true)
                registerTypeTextView.text = getString(R.string.use_email_register)
                titleTextView.text = getString(R.string.use_phone_register)
                savedEmail = presenter?.accountInput?.text?.trim().toString()
                presenter?.accountInput?.setInputType(InputType.TYPE_TEXT_VARIATION_NORMAL or InputType.TYPE_CLASS_PHONE)
                presenter?.accountInput?.setText(savedPhone)
                registerTypeImageView.isSelected = false
            }
        }
    }

    // Non-cancelable tip dialog whose button dismisses it
    private fun showTip(message: String) {
        // Options built from d_2 for this activity hold the title and message.
        val builder = d_2.createDefaultOptions(this)
        builder.title = "\u63d0\u793a"
        builder.message = message
        builder.cancelable = false
        val dialog = DialogHelper.create(builder)
        // Assigned after create because the action needs the dialog handle.
        builder.onConfirm = { dialog.dismiss() }
        // Shows the dialog from the same builder whose onConfirm was set just above, so the button
        // dismisses it.
        DialogHelper.show(builder)
    }
}
