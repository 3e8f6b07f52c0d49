/*
 * Runs the account registration form. Views are looked up once, and one click handler tells them
 * apart by identity. Local flags hold password visibility, protocol agreement and whether the
 * account field is showing an error. Pressing register checks the account text with
 * AccountValidator. On failure it marks the field red, and the first later edit restores the
 * normal look. The agreement label gets a clickable span, which only logs when tapped.
 */
package com.pelnetec.talnenia.ui.account

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.RootActivity
import com.pelnetec.talnenia.tools.util.AccountValidator
import com.pelnetec.talnenia.tools.util.PasswordVisibilityToggle
import timber.log.Timber as LogUtil
import common.base.lib.tools.watcher.SimpleTextWatcher

class RegisterActivity : RootActivity(), View.OnClickListener {

    private lateinit var backImageView: ImageView
    private lateinit var loginTextView: TextView
    private lateinit var errorImageView: ImageView
    private lateinit var accountEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var passwordShowStateImageView: ImageView
    private lateinit var confirmPasswordEditText: EditText
    private lateinit var confirmPasswordShowStateImageView: ImageView
    private lateinit var protocolLayout: GroupImageTextLayout
    private lateinit var registerButton: Button
    private lateinit var byWdBibleButton: Button

    /**
     * These four flags are the only state on the form. Each click handler flips its flag and then
     * pushes the new value to the view.
     */
    private var passwordVisible = false
    private var confirmPasswordVisible = false
    private var protocolAgreed = false
    /**
     * Set only by a failed register check and cleared by the account watcher, so the error look is
     * undone once instead of on every keystroke.
     */
    private var accountInvalid = false

    /**
     * Builds "同意" followed by "用户协议", so start is 2 and the span covers indices 2 to 6. The
     * hard-coded 4 matches the length of agreementText, so changing that text also means changing
     * the end index.
     */
    private fun createProtocolSpan(): SpannableString {
        val agreementText = "用户协议"
        val text = "同意" + agreementText
        val start = text.indexOf(agreementText)
        val span = SpannableString(text)
        span.setSpan(AgreementSpan(), start, start + 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        return span
    }

    /**
     * Sets linkColor before calling super, because the base ClickableSpan paints the text in
     * linkColor and underlines it. Setting it afterwards would have no effect on this draw.
     */
    private class AgreementSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.linkColor = Color.BLUE
            super.updateDrawState(ds)
        }

        /**
         * The only action is a debug log; no screen is opened.
         */
        override fun onClick(widget: View) {
            LogUtil.d("点击了用户协议")
        }
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout. Every lateinit view field used later is assigned here.
     */
    private fun bindViews() {
        backImageView = findViewById(R.id.register_back_ImageView)
        errorImageView = findViewById(R.id.register_account_error_ImageView)
        loginTextView = findViewById(R.id.register_login_TextView)
        val labelTextView = findViewById<TextView>(R.id.register_label_TextView)
        accountEditText = findViewById(R.id.register_account_EditText)
        passwordEditText = findViewById(R.id.register_password_EditText)
        passwordShowStateImageView = findViewById(R.id.register_password_show_state_ImageView)
        confirmPasswordEditText = findViewById(R.id.register_confirm_password_EditText)
        confirmPasswordShowStateImageView = findViewById(R.id.register_confirm_password_show_state_ImageView)
        protocolLayout = findViewById(R.id.register_protocol_Layout)
        registerButton = findViewById(R.id.register_register_Button)
        byWdBibleButton = findViewById(R.id.register_by_wdBible_Button)
    }

    /**
     * Must follow bindViews, because it reads the lateinit views. This activity is the shared
     * click handler, and onClick tells the source apart by reference.
     */
    private fun setListeners() {
        backImageView.setOnClickListener(this)
        loginTextView.setOnClickListener(this)
        passwordShowStateImageView.setOnClickListener(this)
        confirmPasswordShowStateImageView.setOnClickListener(this)
        protocolLayout.imageView.setOnClickListener(this)
        protocolLayout.textView.setOnClickListener(this)
        registerButton.setOnClickListener(this)
        byWdBibleButton.setOnClickListener(this)
        accountEditText.addTextChangedListener(object: SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // The flag check limits the reset to the first edit after a failed check, so the
                // background is not set again on every character.
                if (accountInvalid) {
                    accountEditText.setBackgroundResource(R.drawable.selector_edit_text_stoke_bg)
                    errorImageView.visibility = View.GONE
                    accountInvalid = false
                }

            }
        })
    }

    /**
     * Compares views by identity. A view with no matching branch, or one whose branch is empty,
     * does nothing on tap.
     */
    override fun onClick(v: View) {
        if (v == backImageView) {
            onBackPressed()
        } else if (v == loginTextView) {
            startActivity(Intent(this, LoginActivity::class.java))
            // Finishing here keeps the register screen out of the back stack, so pressing back
            // from login does not return to it.
            finish()
        } else if (v == passwordShowStateImageView) {
            passwordVisible = !passwordVisible
            // The helper receives the new flag value, so the field and its eye icon always match
            // passwordVisible.
            PasswordVisibilityToggle.updatePasswordState(passwordEditText, passwordShowStateImageView, passwordVisible)
        } else if (v == confirmPasswordShowStateImageView) {
            confirmPasswordVisible = !confirmPasswordVisible
            PasswordVisibilityToggle.updatePasswordState(confirmPasswordEditText, confirmPasswordShowStateImageView, confirmPasswordVisible)
        } else if (v == protocolLayout.imageView) {
            protocolAgreed = !protocolAgreed
            // The selected state drives the checkbox image, presumably through a state selector on
            // the image resource.
            protocolLayout.imageView.isSelected = protocolAgreed
        } else if (v == registerButton) {
            val accountText = accountEditText.text.toString()
            // When validation fails, the error icon is shown, focus moves to the field and its
            // border turns red. The return stops the handler there.
            if (!AccountValidator.isValid(accountText)) {
                errorImageView.visibility = View.VISIBLE
                accountEditText.requestFocus()
                // 输入的账户内容不正确
                accountEditText.setBackgroundResource(R.drawable.shape_red_stoke_bg)
                accountInvalid = true
                return
            }
        } else if (v == byWdBibleButton) {

        }
    }

    /**
     * The order matters: setContentView, then bindViews, then setListeners, because each step uses
     * what the one before it set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acticity_register_layout)
        bindViews()
        setListeners()
        // Applies the starting hidden state to both password fields, since both flags start false.
        PasswordVisibilityToggle.updatePasswordState(passwordEditText, passwordShowStateImageView, passwordVisible)
        PasswordVisibilityToggle.updatePasswordState(confirmPasswordEditText, confirmPasswordShowStateImageView, confirmPasswordVisible)
        protocolLayout.textView.text = createProtocolSpan()
        // Without LinkMovementMethod, taps on the TextView would never reach the ClickableSpan's
        // onClick.
        protocolLayout.textView.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight stops the span from flashing a background colour while it is
        // pressed.
        protocolLayout.textView.highlightColor = Color.TRANSPARENT
    }
}
