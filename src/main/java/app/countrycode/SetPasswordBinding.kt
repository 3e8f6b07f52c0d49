package app.countrycode

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.booknote.MineFragment
import app.coroutines.CoroutineDelays
import app.dialog.LoadingDialog
import app.dialog.RegisterTipDialog
import app.epub.ValueDispatcher
import app.error.ErrorCode
import app.login.LoginHelpers
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.util.ByteUtils
import app.util9.AppUtil
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.constants.CodeType
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.network.SessionApi
import com.pelnetec.talnenia.ui.account.register.CountryCodeChooseActivity
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import ui.toast.ToastUtils

/** The name SendVerifyCodeCoroutine gives the form whose account it sends a code to. */
typealias VerifyCodeHelper = SetPasswordBinding

/**
 * The account form shared by the register, reset-password, security-verify, bind and set-password
 * screens (R.layout.layout_set_password_form, added to the screen's content layout).
 *
 * Step one holds the account (phone with its country code, or email) and the verification code;
 * step two the password and its confirmation. [registerType] is 1 for a phone account and 2 for an
 * email account; [verifyMethod] names the same choice the security screen's way (2 mobile, 1 email).
 * [actionListener] is told after each edit whether the screen's next button may be enabled.
 */
class SetPasswordBinding(val activity: AppCompatActivity) : View.OnClickListener {
    val context: Context get() = activity

    val rootView: View = LayoutInflater.from(activity).inflate(R.layout.layout_set_password_form, null)

    var firstLabelTextView: TextView? = rootView.findViewById(R.id.form_first_label_TextView)
    private val secondLabel: TextView = rootView.findViewById(R.id.form_second_label_TextView)
    private val accountLayout: View = rootView.findViewById(R.id.form_account_layout)
    private val codeLayout: View = rootView.findViewById(R.id.form_code_layout)

    var countryCodeTextView: TextView? = rootView.findViewById(R.id.form_country_code_TextView)
    val countryCodeView: TextView? get() = countryCodeTextView

    /** The account field (phone number or email address). */
    var editText: EditText? = rootView.findViewById(R.id.form_account_EditText)
    val accountInput: EditText? get() = editText
    val accountEditText: EditText? get() = editText
    val clearImageView: ImageView = rootView.findViewById(R.id.form_account_clear_ImageView)
    val tipImageView: ImageView = rootView.findViewById(R.id.form_account_tip_ImageView)
    private val accountTipTextView: TextView = rootView.findViewById(R.id.form_account_tip_TextView)

    var codeEditText: EditText? = rootView.findViewById(R.id.form_code_EditText)
    val verifyCodeInput: EditText? get() = codeEditText
    val verificationCodeEditText: EditText? get() = codeEditText
    val codeInputView: EditText? get() = codeEditText
    val codeErrorTextView: TextView = rootView.findViewById(R.id.form_code_error_TextView)
    var mobileCodeTextView: TextView? = rootView.findViewById(R.id.form_mobile_code_TextView)
    var emailCodeTextView: TextView? = rootView.findViewById(R.id.form_email_code_TextView)

    @get:JvmName("getPasswordEditTextView")
    val passwordEditText: EditText = rootView.findViewById(R.id.form_password_EditText)
    val passwordErrorTipTextView: TextView = rootView.findViewById(R.id.password_error_tip_TextView)
    val passwordEditTextTwo: EditText = rootView.findViewById(R.id.form_confirm_password_EditText)
    val passwordErrorTipTextViewTwo: TextView = rootView.findViewById(R.id.form_confirm_password_error_TextView)
    val confirmPasswordInput: EditText? get() = passwordEditTextTwo

    /** The form has no name field; InputTextWatcher's name type reports through the account tip. */
    var nameEditText: EditText? = null
    val nameErrorTextView: TextView get() = accountTipTextView

    /** Runs the countdowns of the two code buttons (110 phone, 111 email) and the send results (101). */
    val handler: Handler = Handler(Looper.getMainLooper()) { message -> handleMessage(message); true }
    var mobileWaitTime: Int = 0
    var emailWaitTime: Int = 0
    val loadingDialog: LoadingDialog by lazy { LoadingDialog(activity, 0) }

    /** Told whether the screen's next button may be enabled. */
    var actionListener: ((Boolean) -> Any?)? = null
    var callback: ((Boolean) -> Any?)?
        get() = actionListener
        set(value) { actionListener = value }
    var onPasswordChangeCallback: ((Boolean) -> Any?)?
        get() = actionListener
        set(value) { actionListener = value }
    var listener: ((Boolean) -> Any?)?
        get() = actionListener
        set(value) { actionListener = value }

    /** The form has only the password step (changing the password after a security check). */
    var resetPassword: Boolean = false
    /** The form resets a forgotten password. */
    var resetMode: Boolean = false
    /** The form binds a new phone or email to the account. */
    var bindMode: Boolean = false
    /** The account comes from the signed-in user, chosen by [switchMethod]. */
    var autoSwitch: Boolean = false
    /** The code is checked for a password change (see [submit]). */
    private var codeForPassword: Boolean = false

    var isPasswordStep: Boolean = false
    var isSecondStep: Boolean
        get() = isPasswordStep
        set(value) { isPasswordStep = value }
    var passwordSaved: Boolean
        get() = isPasswordStep
        set(value) { isPasswordStep = value }

    /** 1 phone, 2 email. */
    var registerType: Int = 2
    val accountType: Int get() = registerType
    val verifyMethod: Int get() = if (registerType == 1) 2 else 1
    val showsAccountType: Boolean get() = !resetMode && !autoSwitch
    val isResetPassword: Boolean get() = resetMode || resetPassword || codeForPassword

    /** The token the server answered the code check with, sent along with the register or reset request. */
    var verifyToken: String? = null
    /** The checked token kept for the reset request by [savePassword]. */
    var resetToken: String? = null

    private var accountLabel: CharSequence? = null

    init {
        countryCodeTextView?.setOnClickListener(this)
        clearImageView.setOnClickListener(this)
        mobileCodeTextView?.setOnClickListener(this)
        emailCodeTextView?.setOnClickListener(this)
        editText!!.addTextChangedListener(InputTextWatcher(this, 0))
        codeEditText!!.addTextChangedListener(InputTextWatcher(this, 1))
        passwordEditText.addTextChangedListener(InputTextWatcher(this, 3))
        passwordEditTextTwo.addTextChangedListener(InputTextWatcher(this, 4))
        editText!!.onFocusChangeListener = FocusChangeHandler(this, 0)
        passwordEditText.onFocusChangeListener = FocusChangeHandler(this, 1)
        passwordEditTextTwo.onFocusChangeListener = FocusChangeHandler(this, 2)
        passwordEditText.filters = arrayOf(BlankCharFilter(0))
        passwordEditTextTwo.filters = arrayOf(BlankCharFilter(0))
        val config = ValueDispatcher.getAppConfig()
        countryCodeTextView?.text = config.getString("defaultCountry", null) ?: "+86"
        // A countdown left running by an earlier screen goes on where it stopped.
        mobileWaitTime = config.getInt(KEY_WAIT_MOBILE, 0)
        emailWaitTime = config.getInt(KEY_WAIT_EMAIL, 0)
        if (mobileWaitTime > 0) handler.sendEmptyMessage(MSG_MOBILE_COUNTDOWN)
        if (emailWaitTime > 0) handler.sendEmptyMessage(MSG_EMAIL_COUNTDOWN)
        switchType(registerType, false)
    }

    override fun onClick(v: View) {
        when (v) {
            countryCodeTextView -> if (!autoSwitch) {
                activity.startActivityForResult(Intent(activity, CountryCodeChooseActivity::class.java), REQUEST_COUNTRY_CODE)
            }
            clearImageView -> editText!!.setText("")
            mobileCodeTextView, emailCodeTextView -> requestVerifyCode()
        }
    }

    // ---- views under the callers' names ----

    fun passwordEditText(): EditText = passwordEditText
    fun getPasswordEditText(): EditText = passwordEditText
    fun passwordInput(): EditText = passwordEditText
    fun getPassword1(): EditText = passwordEditText
    fun confirmEditText(): EditText = passwordEditTextTwo
    fun getConfirmEditText(): EditText = passwordEditTextTwo
    fun getConfirmPasswordEditText(): EditText = passwordEditTextTwo
    fun getSecondLabelTextView(): TextView = secondLabel
    fun verifyHint(): TextView = secondLabel
    fun getVerifyCodeTextView(): TextView = secondLabel

    // ---- account type ----

    /** Shows the phone (1) or email (2) account; [clear] also empties the code and hides errors. */
    fun switchType(type: Int, clear: Boolean) {
        registerType = type
        val phone = type == 1
        countryCodeTextView?.visibility = if (phone) View.VISIBLE else View.GONE
        mobileCodeTextView?.visibility = if (phone) View.VISIBLE else View.GONE
        emailCodeTextView?.visibility = if (phone) View.GONE else View.VISIBLE
        editText!!.inputType = if (phone) InputType.TYPE_CLASS_PHONE else
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        editText!!.setHint(if (phone) R.string.please_input_phone_number else R.string.please_input_email_address)
        firstLabelTextView?.setText(if (phone) R.string.phone_number else R.string.email_address)
        if (clear) clearInput(true)
        updateSaveTextEnabled()
    }

    fun setAccountType(type: Int, clear: Boolean) = switchType(type, clear)

    /**
     * Verifies through the user's mobile (2) or email (1). With [autoSwitch] the account is the
     * signed-in user's and can't be edited.
     */
    fun switchMethod(method: Int, clear: Boolean) {
        switchType(if (method == 2) 1 else 2, clear)
        if (autoSwitch) {
            val user = MineFragment.currentUser
            editText!!.setText(if (method == 2) user?.phone else user?.email)
            editText!!.isEnabled = false
            clearImageView.visibility = View.GONE
        }
    }

    // ---- steps ----

    fun showFirstStep() {
        isPasswordStep = false
        accountLayout.visibility = View.VISIBLE
        codeLayout.visibility = View.VISIBLE
        passwordEditText.visibility = View.GONE
        passwordErrorTipTextView.visibility = View.GONE
        passwordEditTextTwo.visibility = View.GONE
        passwordErrorTipTextViewTwo.visibility = View.GONE
        accountLabel?.let { firstLabelTextView?.text = it }
        accountLabel = null
        secondLabel.setText(R.string.input_verify_code)
        updateSaveTextEnabled()
    }

    fun showVerifyStep() = showFirstStep()
    fun reset() = showFirstStep()

    fun showNextStep() {
        // The account step's label comes back with showFirstStep.
        if (accountLabel == null) accountLabel = firstLabelTextView?.text
        isPasswordStep = true
        accountLayout.visibility = View.GONE
        accountTipTextView.visibility = View.GONE
        codeLayout.visibility = View.GONE
        codeErrorTextView.visibility = View.GONE
        passwordEditText.visibility = View.VISIBLE
        passwordEditTextTwo.visibility = View.VISIBLE
        firstLabelTextView?.setText(R.string.set_password)
        secondLabel.setText(R.string.please_input_password_again)
        updateSaveTextEnabled()
    }

    fun enterPasswordMode() = showNextStep()

    /** Shows only the password step when [resetPassword] is set. */
    fun applyMode() {
        if (resetPassword) showNextStep()
    }

    fun onStepChanged() {
        passwordEditText.requestFocus()
        updateSaveTextEnabled()
    }

    /** Empties the password step and hides its errors. */
    fun clearSecondStep() {
        passwordEditText.setText("")
        passwordEditTextTwo.setText("")
        passwordEditText.isSelected = false
        passwordEditTextTwo.isSelected = false
        passwordErrorTipTextView.visibility = View.GONE
        passwordErrorTipTextViewTwo.visibility = View.GONE
    }

    fun resetStep() = clearSecondStep()
    fun resetInput() = clearSecondStep()

    /** Empties the code and forgets a checked one; [resetErrors] also hides the step's messages. */
    fun clearInput(resetErrors: Boolean) {
        codeEditText!!.setText("")
        verifyToken = null
        resetToken = null
        if (resetErrors) {
            clearErrorsAndTip()
            tipImageView.visibility = View.GONE
            codeErrorTextView.visibility = View.GONE
            codeEditText!!.isSelected = false
        }
    }

    // ---- account tip ----

    private fun accountText(): String = editText!!.text.toString().trim()

    fun isAccountValid(): Boolean {
        val account = accountText()
        if (autoSwitch) return account.isNotEmpty()
        return if (registerType == 1) {
            // Mainland numbers (+86) have 11 digits starting with 1; others 5 to 15 digits.
            val code = countryCodeTextView?.text?.toString()
            if (code.isNullOrEmpty() || code == "+86") MAINLAND_PHONE.matches(account) else PHONE.matches(account)
        } else {
            Patterns.EMAIL_ADDRESS.matcher(account).matches()
        }
    }

    private fun invalidAccountMessage(): String = context.getString(
        if (registerType == 1) R.string.invalid_phone_number else R.string.invalid_email_number
    )

    /** Judges the account: [showResult] shows the tick or the error message. */
    fun showTip(showResult: Boolean) {
        val valid = isAccountValid()
        if (showResult) {
            if (valid) {
                accountTipTextView.visibility = View.GONE
                tipImageView.visibility = View.VISIBLE
                updateState(false)
            } else {
                showHint(true, invalidAccountMessage())
            }
        }
        updateSaveTextEnabled()
    }

    /** Marks the account field as wrong (true) or clears the mark. */
    fun updateState(error: Boolean) {
        editText?.isSelected = error
    }

    fun resetTipState(hide: Boolean) {
        if (hide) {
            accountTipTextView.visibility = View.GONE
            tipImageView.visibility = View.GONE
        }
        updateSaveTextEnabled()
    }

    fun clearErrorsAndTip() {
        accountTipTextView.visibility = View.GONE
        updateState(false)
        updateSaveTextEnabled()
    }

    /** Shows [message] under the account field, marked as an error when [error]. */
    fun showHint(error: Boolean, message: String) {
        tipImageView.visibility = View.GONE
        accountTipTextView.text = message
        accountTipTextView.visibility = View.VISIBLE
        updateState(error)
    }

    fun showAccountHint(message: String, error: Boolean, focus: Boolean) {
        showHint(error, message)
        if (focus) editText!!.requestFocus()
    }

    // ---- checks ----

    /** Step one: a valid account and a code. [showError] shows what is wrong. */
    fun validate(showError: Boolean): Boolean {
        if (accountText().isEmpty()) {
            if (showError) showHint(true, context.getString(
                if (registerType == 1) R.string.please_input_phone_number else R.string.please_input_email_address
            ))
            return false
        }
        if (!isAccountValid()) {
            if (showError) showHint(true, invalidAccountMessage())
            return false
        }
        if (codeEditText!!.text.toString().trim().isEmpty()) {
            if (showError) {
                codeErrorTextView.setText(R.string.input_verify_code)
                codeErrorTextView.visibility = View.VISIBLE
                codeEditText!!.isSelected = true
            }
            return false
        }
        return true
    }

    fun checkInput(showError: Boolean): Boolean = validate(showError)
    fun checkVerifyCode(showError: Boolean): Boolean = validate(showError)

    /**
     * Checks the first password field ([first]) or the confirmation: not empty and
     * [PASSWORD_MIN_LENGTH] to [PASSWORD_MAX_LENGTH] characters. A failure is shown under the field.
     */
    fun validatePassword(first: Boolean): Boolean {
        val field = if (first) passwordEditText else passwordEditTextTwo
        val tip = if (first) passwordErrorTipTextView else passwordErrorTipTextViewTwo
        val length = field.text.length
        val error = when {
            length == 0 -> if (first) R.string.please_input_passward else R.string.please_input_password_again
            length < PASSWORD_MIN_LENGTH || length > PASSWORD_MAX_LENGTH -> R.string.password_length_limit
            else -> return true
        }
        field.isSelected = true
        tip.setText(error)
        tip.visibility = View.VISIBLE
        return false
    }

    fun checkPassword(first: Boolean): Boolean = validatePassword(first)
    fun checkPasswordInput(first: Boolean): Boolean = validatePassword(first)
    fun validateSubmit(first: Boolean): Boolean = validatePassword(first)

    /** The confirmation equals the password; a difference is shown under the confirmation. */
    fun validatePasswordsMatch(): Boolean {
        if (passwordEditTextTwo.text.toString() == passwordEditText.text.toString()) return true
        passwordEditTextTwo.isSelected = true
        passwordErrorTipTextViewTwo.setText(R.string.password_not_match)
        passwordErrorTipTextViewTwo.visibility = View.VISIBLE
        return false
    }

    /** The confirmation passes its own check and equals the password. */
    fun checkConfirm(): Boolean = validatePassword(false) && validatePasswordsMatch()

    /** Tells [actionListener] whether the current step has everything it needs. */
    fun updateSaveTextEnabled() {
        val ready = if (isPasswordStep) {
            passwordEditText.text.isNotEmpty() && passwordEditTextTwo.text.isNotEmpty()
        } else {
            accountText().isNotEmpty() && codeEditText!!.text.toString().trim().isNotEmpty()
        }
        actionListener?.invoke(ready)
    }

    // ---- verification code ----

    /**
     * Checks step one, then has the server check the code (SessionApi.checkVerifyCode) and keeps the
     * token it answers with as [verifyToken], which the register or reset request sends; then runs
     * [onVerified]. [forPassword] marks a password change.
     */
    fun submit(onVerified: Function0<*>, forPassword: Boolean) {
        codeForPassword = forPassword
        if (!validate(true)) return
        val phone = registerType == 1
        val account = if (phone) LoginHelpers.readCountryCode(countryCodeTextView!!) + accountText() else accountText()
        val code = codeEditText!!.text.toString().trim()
        CoroutineDelays.createScope().launch { checkVerifyCode(phone, account, code, onVerified) }
    }

    /**
     * The code check (GET /v3/user/checkcodeWithSign) is signed with the app key, which this code does
     * not hold: without it the check stops before the request and the toast says why.
     */
    private suspend fun checkVerifyCode(phone: Boolean, account: String, code: String, onVerified: Function0<*>) {
        try {
            if (!loadingDialog.isShowing) loadingDialog.show()
            val sdk = SdkInitializer.requireSdk()
            val api = SessionApi(sdk.config, sdk.core.sessionFlow)
            val token = api.checkVerifyCode(if (phone) "" else account, if (phone) account else "", code, ByteUtils.signAppKey())
            loadingDialog.dismiss()
            verifyToken = token
            onVerified.invoke()
        } catch (e: CancellationException) {
            loadingDialog.dismiss()
            throw e
        } catch (e: Throwable) {
            loadingDialog.dismiss()
            if (e is ApiException && e.errno == ErrorCode.InvalidVerificationCode.code) {
                codeErrorTextView.setText(R.string.invalid_verification_code)
                codeErrorTextView.visibility = View.VISIBLE
                codeEditText!!.isSelected = true
            } else {
                if (e !is ApiException) ErrorReporter2.reportError(e)
                ToastUtils.showToast((e as? ApiException)?.message ?: context.getString(R.string.send_failed_please_check))
            }
        }
    }

    fun submitVerifyCode(onVerified: Function0<*>, forPassword: Boolean) = submit(onVerified, forPassword)

    /** Keeps the checked token for the reset request (ActionCoroutine reads [resetToken]). */
    fun savePassword() {
        resetToken = verifyToken
    }

    /**
     * The code button: checks the account, then asks the server to send a code to it (a phone number
     * goes with its country code). The wait before another code may be asked for starts only once the
     * server took the request.
     */
    private fun requestVerifyCode() {
        if (!isAccountValid()) {
            showHint(true, if (accountText().isEmpty()) context.getString(
                if (registerType == 1) R.string.please_input_phone_number else R.string.please_input_email_address
            ) else invalidAccountMessage())
            return
        }
        val phone = registerType == 1
        val account = if (phone) LoginHelpers.readCountryCode(countryCodeTextView!!) + accountText() else accountText()
        CoroutineDelays.createScope().launch { sendVerifyCode(phone, account) }
    }

    /**
     * Fetches a code token, signs it and asks for a code of the register or reset kind; posts the
     * result (101: 200 sent, 201 failed) and shows why a request failed.
     */
    private suspend fun sendVerifyCode(phone: Boolean, account: String) {
        try {
            if (!loadingDialog.isShowing) loadingDialog.show()
            val sdk = SdkInitializer.requireSdk()
            val api = SessionApi(sdk.config, sdk.core.sessionFlow)
            val token = api.getCodeToken()
            if (token != null) {
                val bytes = token.toByteArray(Charsets.UTF_8)
                val hex = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
                val (signInfo, signedToken) = ByteUtils.signCodeRequest(hex, bytes)
                val type = if (isResetPassword) CodeType.RESET else CodeType.REGISTER0
                // A phone account goes as the mobile with an empty email, an email account the other way.
                if (phone) {
                    api.sendVerifyCode("", account, token, signedToken, type, signInfo)
                } else {
                    api.sendVerifyCode(account, "", token, signedToken, type, signInfo)
                    RegisterTipDialog(activity, 0).apply {
                        show()
                        setTipText(context.getString(R.string.have_send_an_verify_code_to_your_email, accountText()))
                    }
                }
                handler.sendMessage(Message.obtain(handler, MSG_SEND_RESULT, SEND_OK, 0))
            } else ToastUtils.showToast(R.string.send_failed_please_check)
            loadingDialog.dismiss()
        } catch (e: CancellationException) {
            loadingDialog.dismiss()
            throw e
        } catch (e: Throwable) {
            loadingDialog.dismiss()
            handler.sendMessage(Message.obtain(handler, MSG_SEND_RESULT, SEND_FAILED, 0))
            if (e is ApiException) {
                when (e.errno) {
                    ErrorCode.UserNotExists.code, ErrorCode.UserNotExists2.code ->
                        showAccountHint(context.getString(R.string.this_account_not_exist), true, true)
                    ErrorCode.SmsExceedLimit.code -> AppUtil.showConfirmDialog(
                        context, context.getString(R.string.warm_prompt_title),
                        context.getString(R.string.verification_code_too_often),
                    ) {}
                    ErrorCode.UserExists.code -> showHint(true, context.getString(
                        if (!showsAccountType) R.string.user_already_exist
                        else if (accountType == 1) R.string.phone_number_already_exist
                        else R.string.email_already_exist
                    ))
                    else -> ToastUtils.showToast(R.string.send_failed_please_check)
                }
            } else {
                ErrorReporter2.reportError(e)
                ToastUtils.showToast(R.string.send_failed_please_check)
            }
        }
    }

    private fun handleMessage(message: Message) {
        when (message.what) {
            MSG_SEND_RESULT -> if (message.arg1 == SEND_OK) {
                // The countdown belongs to the account type the code went to.
                if (registerType == 1) {
                    mobileWaitTime = CODE_WAIT_SECONDS
                    handler.removeMessages(MSG_MOBILE_COUNTDOWN)
                    handler.sendEmptyMessage(MSG_MOBILE_COUNTDOWN)
                } else {
                    emailWaitTime = CODE_WAIT_SECONDS
                    handler.removeMessages(MSG_EMAIL_COUNTDOWN)
                    handler.sendEmptyMessage(MSG_EMAIL_COUNTDOWN)
                }
            }
            MSG_MOBILE_COUNTDOWN -> mobileWaitTime = tick(MSG_MOBILE_COUNTDOWN, mobileWaitTime, mobileCodeTextView, KEY_WAIT_MOBILE)
            MSG_EMAIL_COUNTDOWN -> emailWaitTime = tick(MSG_EMAIL_COUNTDOWN, emailWaitTime, emailCodeTextView, KEY_WAIT_EMAIL)
        }
    }

    /** Shows [left] seconds on [button] and stores it; returns the seconds left after this one. */
    private fun tick(what: Int, left: Int, button: TextView?, key: String): Int {
        val config = ValueDispatcher.getAppConfig()
        config.editor.putInt(key, left)
        config.save()
        if (left <= 0) {
            button?.isEnabled = true
            button?.setText(R.string.get_verify_code)
            return 0
        }
        button?.isEnabled = false
        button?.text = context.getString(R.string.verify_code_countdown, left.toString())
        handler.sendEmptyMessageDelayed(what, 1000)
        return left - 1
    }

    companion object {
        const val REQUEST_COUNTRY_CODE = 0x0205
        const val PASSWORD_MIN_LENGTH = 6
        const val PASSWORD_MAX_LENGTH = 20
        private const val CODE_WAIT_SECONDS = 60
        private const val MSG_SEND_RESULT = 101
        private const val SEND_OK = 200
        private const val SEND_FAILED = 201
        private const val MSG_MOBILE_COUNTDOWN = 110
        private const val MSG_EMAIL_COUNTDOWN = 111
        private const val KEY_WAIT_MOBILE = "waitTimeMobile"
        private const val KEY_WAIT_EMAIL = "waitTimeEmail"
        private val PHONE = Regex("[0-9]{5,15}")
        private val MAINLAND_PHONE = Regex("1[0-9]{10}")

        @JvmStatic
        fun checkPasswordInput(binding: SetPasswordBinding): Boolean = binding.checkConfirm()

        @JvmStatic
        fun isPasswordConfirmed(binding: SetPasswordBinding): Boolean = binding.checkConfirm()
    }
}
