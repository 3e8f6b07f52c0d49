/*
 * Asks the user to verify with an embedded SetPasswordBinding form before going on.
 * AccountSecurityType from the intent picks verification method 1 or 2 and whether the method
 * toggle shows; for type 5 this depends on which of phone and email the current user has. Next
 * checks the network, then submits through SecurityVerifyCallback. goNext routes types 3 and 4 to
 * BindPhoneOrEmailActivity and other types to SetPasswordActivity with the entered code, and
 * closes this screen.
 */
package com.pelnetec.talnenia.ui

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.d_2
import com.pelnetec.talnenia.R
import dialogs.DialogHelper
import com.pelnetec.talnenia.ui.account.BindPhoneOrEmailActivity
import app.tts4.BaseActivity
import app.epub.ValueDispatcher
import app.core2.SecurityVerifyCallback
import app.countrycode.SetPasswordBinding
import app.booknote.MineFragment
import app.util.AppUtils
import app.prefs.PreferenceEditor

class SecurityVerifyActivity : BaseActivity(), View.OnClickListener {

    lateinit var backView: View
    lateinit var nextTextView: TextView
    lateinit var contentLayout: FrameLayout
    lateinit var verifyMethodTextView: TextView
    lateinit var methodTipTextView: TextView
    lateinit var verifyMethodLayout: LinearLayout

    /**
     * Set once in onCreate; later code asserts it non-null, so it relies on onCreate having got
     * past redirectIfRestricted.
     */
    var binding: SetPasswordBinding? = null
    /**
     * Stays -1 when the extra is missing; no branch below matches then, so the form keeps the
     * binding's default method and layout.
     */
    var accountSecurityType: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_security_verify_layout)
        backView = findViewById(R.id.register_back_View)
        contentLayout = findViewById(R.id.register_content_layout)
        nextTextView = findViewById(R.id.register_next_TextView)
        verifyMethodTextView = findViewById(R.id.security_verify_method_TextView)
        methodTipTextView = findViewById(R.id.security_verify_method_tip_TextView)
        verifyMethodLayout = findViewById(R.id.security_verify_method_layout)

        nextTextView.setText(R.string.next_step)
        val titleText: TextView = findViewById(R.id.register_login_title_TextView)
        titleText.setText(R.string.security_verify)

        backView.setOnClickListener(this)
        nextTextView.setOnClickListener(this)
        verifyMethodTextView.setOnClickListener(this)

        accountSecurityType = intent.getIntExtra("AccountSecurityType", -1)

        val setPasswordBinding = SetPasswordBinding(this)
        binding = setPasswordBinding
        setPasswordBinding.autoSwitch = true
        // The binding's view is added to contentLayout, so the form appears inside this screen's
        // layout.
        contentLayout.addView(setPasswordBinding.rootView)

        // Type 4 uses method 2 and type 3 uses method 1, with the toggle hidden. For type 5, a
        // user with both phone and email gets method 2 and a visible toggle labelled
        // mobile_verify; phone alone gives method 2, no toggle; email alone gives method 1 with
        // only the tip shown; neither leaves the defaults.
        if (accountSecurityType == 4) {
            binding?.switchMethod(2, false)
            verifyMethodLayout.visibility = View.GONE
        } else {
            if (accountSecurityType == 3) {
                binding?.switchMethod(1, false)
                verifyMethodLayout.visibility = View.GONE
            } else {
                if (accountSecurityType == 5) {
                    // Type 5 needs MineFragment.currentUser to be set; the assertion throws
                    // otherwise.
                    val phone = MineFragment.currentUser!!.phone
                    val isPhoneEmpty = phone.isNullOrEmpty()

                    val email: String? = MineFragment.currentUser!!.email
                    val isEmailEmpty = email.isNullOrEmpty()

                    if (!isPhoneEmpty && !isEmailEmpty) {
                        binding?.switchMethod(2, false)
                        verifyMethodLayout.visibility = View.VISIBLE
                        verifyMethodTextView.setText(R.string.mobile_verify)
                    } else if (!isPhoneEmpty) {
                        binding?.switchMethod(2, false)
                        verifyMethodLayout.visibility = View.GONE
                    } else if (!isEmailEmpty) {
                        binding?.switchMethod(1, false)
                        verifyMethodLayout.visibility = View.VISIBLE
                        verifyMethodTextView.visibility = View.GONE
                        val string = getString(R.string.try_bing_email_change_pwd)
                        // The tip string resource is parsed as HTML, so its markup shows as styled
                        // text.
                        methodTipTextView.text = Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY)
                    }
                }
            }
        }
        // Next is enabled and disabled only by what the binding reports through this callback.
        binding!!.callback = { enabled: Boolean -> nextTextView.isEnabled = enabled }
        binding!!.passwordEditText().hint = getString(R.string.please_input_new_password)
        binding!!.confirmEditText().hint = getString(R.string.please_input_new_password_again)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 517 carrying data is handled; the CountryCode extra is shown in the
        // binding's country field.
        if (resultCode == 517 && data != null) {
            val defaultCountry = data.getStringExtra("CountryCode")
            binding!!.countryCodeTextView!!.text = defaultCountry

            val configValueMap = PreferenceEditor.preferenceMap
            val config = ValueDispatcher.getAppConfig()
            // Saved as defaultCountry in the app config.
            config.putString("defaultCountry", defaultCountry)
        }
    }

    override fun onClick(view: View?) {
        if (view === backView) {
            onBackPressed()
        } else {
            // Back is checked first, then the method toggle, then Next; a click on any other view
            // does nothing.
            if (view !== verifyMethodTextView) {
                if (view === nextTextView) {
                    // Offline, a non-cancelable dialog is shown instead of submitting; onConfirm
                    // is set after create but before show, and it only dismisses.
                    if (!AppUtils.isNetworkConnected()) {
                        val msg = getString(R.string.no_network_connect)
                        val context = d_2.createDefaultOptions(this)
                        context.title = "提示"
                        context.message = msg
                        context.cancelable = false
                        val dialog = DialogHelper.create(context)
                        context.onConfirm = { dialog.dismiss() }
                        DialogHelper.show(context)
                    } else {
                        // Type 5 submits with callback mode 0 and true as the second argument; all
                        // other types use mode 1 and false.
                        if (accountSecurityType == 5) {
                            binding!!.submit(SecurityVerifyCallback(this, 0), true)
                        } else {
                            binding!!.submit(SecurityVerifyCallback(this, 1), false)
                        }
                    }
                }
            } else {
                // Toggles between methods 2 and 1 and relabels the toggle each time; switchMethod
                // gets false as its second argument in every call here.
                if (binding!!.verifyMethod == 2) {
                    binding?.switchMethod(1, false)
                    verifyMethodTextView.setText(R.string.email_verify)
                } else {
                    binding?.switchMethod(2, false)
                    verifyMethodTextView.setText(R.string.mobile_verify)
                }
            }
        }
    }

    /**
     * Types 3 and 4 forward their type to BindPhoneOrEmailActivity; every other type, including -1
     * and 5, goes to SetPasswordActivity. Both paths call finish().
     */
    fun goNext() {
        if (accountSecurityType == 3 || accountSecurityType == 4) {
            val intent = Intent(this, BindPhoneOrEmailActivity::class.java)
            val securityType = accountSecurityType
            intent.putExtra("AccountSecurityType", securityType)
            startActivity(intent)
            finish()
        } else {
            val intent = Intent(this, SetPasswordActivity::class.java)
            // Requires the binding's verificationCodeEditText to exist; its text is sent as
            // resetPasswordVerificationCode.
            val code = binding?.verificationCodeEditText!!.text.toString()
            intent.putExtra("resetPasswordVerificationCode", code)
            startActivity(intent)
            finish()
        }
    }

}
