/*
 * Runs the login screen, where the user signs in with a phone number or email plus a password, or
 * hands off to an installed SSO provider app. onCreate binds the views and wires the listeners. It
 * then calls applyIntentExtras to prefill the mode, country code and account from intent extras or
 * saved preferences, and calls handleIncomingIntent to check a login deep link or an SSO callback.
 * onNewIntent reapplies the extras only when the new intent carries them, and handles at most one
 * intent per second. loginAccountType (0 phone, 1 email) decides how onClick validates and builds
 * the account string. The SSO button stores ssoRequestTime and ssoSessionHolder.cleanupTask, and a
 * later SSO callback reads them back. Preferences "lastUser", "LoginAccountType" and
 * "defaultCountry" carry the last choices between visits.
 */
package com.pelnetec.talnenia.ui.account

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import analytics.AuthErrorInfo
import analytics.AuthScreen
import analytics.LoginMethod
import analytics.PromptSource
import app.tts4.BaseActivity
import app.tts4.SdkInitializer
import app.countrycode.BlankCharFilter
import app.countrycode.SetPasswordBinding
import app.util9.AppUtil as PackageUtils
import dialogs.DialogHelper as DialogKit
import app.entity.AccountType
import app.holder.AppStateHolder
import app.integrity.OAuthStateVerifier
import intents.IntentFactory
import v9.Logger2
import app.login.accountTextWatcher
import app.login.inputTextWatcher
import app.login.AuthViewModel
import androidx.lifecycle.ViewModelProvider
import app.login.AuthEntryTracker
import app.login.LoginHelpers
import app.login.SessionLoginController
import app.prefs.PreferenceEditor
import analytics.Analytics
import app.util.AppUtils
import com.bumptech.glide.d_2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.account.register.CountryCodeChooseActivity
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import ui.toast.ToastUtils
import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.regex.Pattern

/**
 * 登录界面
 */
class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * All view fields are assigned in initView, so initView must run before any other method here
     * reads them.
     */
    lateinit var topTitleLayout: CommTopTitleLayout
    lateinit var countryCodeTextView: TextView
    lateinit var accountEditText: EditText
    lateinit var passwordEditText: EditText
    lateinit var pwdVisibleImageView: ImageView
    lateinit var clearImageView: ImageView
    lateinit var forgetPasswordTextView: TextView
    lateinit var loginTextView: TextView
    lateinit var loginSwitchTextView: TextView
    lateinit var accountTitleTextView: TextView
    lateinit var emailLayout: View
    lateinit var divideLine: View
    lateinit var tipTextView: TextView
    lateinit var tipImageView: ImageView
    lateinit var phoneLinearLayout: LinearLayout
    lateinit var ssoLoginButton: LinearLayout
    /**
     * Created in onCreate after the views exist; it runs the password login that onClick starts.
     */
    lateinit var loginManager: AppStateHolder

    /** Time of the last intent handled by [onNewIntent]; repeats within one second are skipped. */
    var lastDeepLinkTime: Long = 0

    /** Saved phone account */
    var phoneAccount: String? = null

    /** Saved email account */
    var emailAccount: String? = null

    /** SSO login start timestamp */
    var ssoRequestTime: Long = 0

    /** 0 is phone, 1 is email */
    var loginAccountType = 1

    /**
     * ViewModel scoped to this activity. It keeps the cleanupTask of the SSO attempt from the
     * moment the provider is launched until the callback passes it to submitToken, even if the
     * activity is recreated in between.
     */
    val ssoSessionHolder by lazy { ViewModelProvider(this)[AuthViewModel::class.java] }
    // A committed SSO login closes this screen.
    val ssoLauncher by lazy { SessionLoginController(this) { finish() } }

    /**
     * Intent may carry an account/country/accountType extra pre-filling the fields.
     * Used both at creation and from [onNewIntent].
     */
    fun applyIntentExtras(intent: Intent) {
        // hasExtra is checked first because getIntExtra returns the default 0 when the extra is
        // missing, which would make a missing extra look like a real value of 0.
        val hasAccountType = intent.hasExtra("accountType")
        val accountType: Int? =
            if (hasAccountType) intent.getIntExtra("accountType", 0) else null
        val account = intent.getStringExtra("account")
        val countryCode = intent.getStringExtra("CountryCode")
        // When set, the persisted last user is not used to prefill the account
        val ignoreLastUser = intent.getBooleanExtra("ignoreLastUser", false)
        val savedType = PreferenceEditor.getInstance().getInt("LoginAccountType", 1)
        val savedAccount = PreferenceEditor.getInstance().getString("lastUser", "").orEmpty()
        val savedCountryCode = PreferenceEditor.getInstance()
            .getString("defaultCountry", "+86").orEmpty()
        // Maps the extra onto the screen's own modes. An accountType equal to
        // AccountType.Mobile.value gives 0 and AccountType.Email.value gives 1. Any other value,
        // or no extra at all, falls back to the saved type. With no extra and nothing saved, the
        // screen opens in email mode (1).
        val mode = when (accountType) {
            AccountType.Mobile.value -> 0
            AccountType.Email.value -> 1
            else -> savedType
        }
        // An explicit "account" extra wins, even when it is an empty string. Without one, the
        // field is left empty if ignoreLastUser is set, and otherwise gets the saved lastUser.
        val seededAccount = account ?: if (ignoreLastUser) "" else savedAccount
        // Order matters: switchLoginMode overwrites the account field with phoneAccount or
        // emailAccount, so the seeded account must be set after it or it would be lost.
        switchLoginMode(mode)
        // An absent or blank CountryCode extra falls back to the saved "defaultCountry", which
        // itself defaults to "+86".
        countryCodeTextView.text = if (countryCode.isNullOrBlank()) savedCountryCode else countryCode
        accountEditText.setText(seededAccount)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning here skips everything below, including setContentView and initView.
        if (redirectIfRestricted()) return

        AuthEntryTracker.attachAuthObserver(this, AuthScreen.Login)

        // Gives an SSO callback that arrives at creation a start time; the SSO button resets it on
        // each press.
        ssoRequestTime = SdkInitializer.requireSdk().clock.now()
        setContentView(R.layout.activity_login_layout)
        initView()
        loginManager = AppStateHolder(this)

        initListener()
        // Extras are applied before the intent is examined, so the fields are filled before any
        // callback handling.
        applyIntentExtras(intent)
        handleIncomingIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Carry an explicit account/accountType onto the recycled activity instead of letting it
        // reopen on lastUser.
        if (intent.hasExtra("account") || intent.hasExtra("accountType")
            || intent.hasExtra("ignoreLastUser")
        ) {
            // Makes later getIntent() calls see this intent instead of the one that created the
            // activity.
            setIntent(intent)
            applyIntentExtras(intent)
        }

        // Skip a repeated delivery within one second
        if (System.currentTimeMillis() - lastDeepLinkTime < 1000L) return
        // The time is updated only when an intent is handled, so skipped intents don't extend the
        // window. For example, intents at 5000 ms and 5600 ms: the second is skipped. A third at
        // 6100 ms is still 1100 ms after the last handled one, so it runs.
        lastDeepLinkTime = System.currentTimeMillis()
        handleIncomingIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Re-checked on every resume, because the provider apps can be installed or removed while
        // the screen is in the background.
        if (resolveSsoPackage() != null) {
            ssoLoginButton.visibility = View.VISIBLE
        } else {
            ssoLoginButton.visibility = View.GONE
        }
    }

    /**
     * Package of the installed SSO provider app to hand off to, or null when SSO login is unavailable
     */
    private fun resolveSsoPackage(): String? {
        // Resolution: when the feature flag is off the result is null. When it is on, the primary
        // package is returned if installed, else the fallback package if installed, else null. For
        // example, with the flag on, the primary absent and the fallback installed, the fallback
        // is returned.
        var ssoPackage: String? = SdkInitializer.requireSdk().ssoProviders.primaryPackage
        val fallbackPackage = SdkInitializer.requireSdk().ssoProviders.fallbackPackage
        val primaryInstalled = PackageUtils.isAppInstalled(this, ssoPackage)
        val fallbackInstalled = PackageUtils.isAppInstalled(this, fallbackPackage)
        if (SdkInitializer.requireSdk().appConfig.featureFlags.bibleAppAuthLoginEnabled) {
            if (!primaryInstalled) {
                ssoPackage = if (fallbackInstalled) fallbackPackage else null
            }
        } else {
            ssoPackage = null
        }
        return ssoPackage
    }

    fun handleIncomingIntent(intent: Intent) {
        if (intent.action == Intent.ACTION_VIEW) {
            // Login deep link: only <scheme>://login/callback with a single non-blank state is accepted
            val dataString = intent.dataString
            val loginScheme = getString(R.string.login_scheme)
            // Becomes true only when every URI check below passes and OAuthStateVerifier accepts
            // the state value.
            var isValidCallback = false
            if (dataString != null && !dataString.isBlank()) {
                // A string that fails to parse as a URI becomes null and is rejected, instead of
                // throwing.
                val uri = runCatching { URI(dataString) }.getOrNull()
                // Scheme and host are compared case-sensitively. Any user info, fragment or
                // explicit port rejects the link. For example, <scheme>://login/callback?state=x
                // passes these checks, but <scheme>://login:80/callback?state=x does not.
                if (uri != null && uri.scheme.equals(loginScheme, ignoreCase = false)
                    && uri.host.equals("login", ignoreCase = false)
                    && uri.path == "/callback" && uri.userInfo == null && uri.fragment == null
                    && uri.port == -1
                ) {
                    val rawQuery = uri.rawQuery
                    // A URI with no query at all leaves the callback invalid.
                    if (rawQuery != null) {
                        // A blank query becomes an empty map, which then fails the key check below
                        // because it lacks "state".
                        val queryParams: Map<String, List<String>>? = if (rawQuery.isBlank()) {
                            emptyMap()
                        } else {
                            runCatching {
                                rawQuery.split('&').map { part ->
                                    val separator = part.indexOf('=')
                                    // A part with no '=' or with an empty name throws. runCatching
                                    // turns this, or any decoding error, into a null map, which
                                    // rejects the link.
                                    if (separator <= 0) {
                                        throw IllegalStateException("invalid query")
                                    }
                                    val name = URLDecoder.decode(
                                        part.substring(0, separator),
                                        StandardCharsets.UTF_8.name()
                                    )
                                    val value = URLDecoder.decode(
                                        part.substring(separator + 1),
                                        StandardCharsets.UTF_8.name()
                                    )
                                    // groupBy keeps repeated names together as one list, so a
                                    // duplicated state shows up as two values instead of one
                                    // overwriting the other.
                                    name to value
                                }.groupBy({ it.first }, { it.second })
                            }.getOrNull()
                        }
                        // The key set must be exactly {"state"}; any extra parameter rejects the
                        // link.
                        if (queryParams != null && queryParams.keys == setOf("state")) {
                            val states = queryParams["state"] ?: emptyList()
                            // Exactly one non-blank value is accepted. For example,
                            // state=a&state=b gives a list of two and is rejected.
                            if (states.size == 1 && !states.single().isBlank()) {
                                val state = states.single()
                                isValidCallback = OAuthStateVerifier.verifyCapability("LoginActivity", state, false)
                            }
                        }
                    }
                }
            }
            // This branch only validates and logs. A deep link carrying a UserTokenBeanJson extra
            // is logged as rejected even when its URI passes.
            if (!isValidCallback || intent.hasExtra("UserTokenBeanJson")) {
                Logger2.error("Rejected invalid login deep link")
            }
        } else {
            // SSO handoff: token and/or capability nonce returned by the provider app
            val token = intent.getStringExtra("UserTokenBeanJson")
            val callbackCapability = intent.getStringExtra("com.pelnetec.talnenia.extra.SSO_CAPABILITY_NONCE")
            // Neither a token nor a nonce means this intent is not an SSO return. It is ignored
            // without analytics.
            if (token.isNullOrEmpty() && callbackCapability.isNullOrEmpty()) {
                return
            }
            val callbackAccepted = OAuthStateVerifier.verifyCapability("LoginActivity", callbackCapability, true)
            // The mode is "legacy" only when the nonce extra is absent. An empty-string nonce
            // still counts as "v1", because the check is against null.
            val callbackMode = when {
                callbackCapability == null -> "legacy"
                else -> "v1"
            }
            val params = linkedMapOf(
                "mode" to callbackMode,
                "result" to if (callbackAccepted) "accepted" else "rejected",
                "target" to "LoginActivity"
            )
            // The map is flattened into alternating key/value varargs, e.g. "mode", "v1",
            // "result", "accepted", "target", "LoginActivity". The LinkedHashMap keeps this order.
            Analytics.trackMessage(
                "sso_callback_capability",
                *params.flatMap { listOf(it.key, it.value) }.toTypedArray()
            )
            Logger2.info("Received SSO callback, capability=${callbackMode}")
            // The token is submitted only when the callback was accepted and a token is present,
            // using the start time and cleanupTask stored when the provider was launched. An
            // accepted callback without a token does nothing more. A rejected one always shows a
            // toast and logs, whether or not a token was sent.
            if (callbackAccepted && !token.isNullOrEmpty()) {
                ssoLauncher.submitToken(token, ssoRequestTime, ssoSessionHolder.cleanupTask)
            } else if (!callbackAccepted) {
                ToastUtils.showShort(R.string.sso_login_unauthorized)
                Logger2.error("\u6388\u6743\u767b\u5f55\u5931\u8d25")
            }
        }
    }

    /**
     * isShow true shows the tip text and icon and hides the clear button. false hides only the
     * text. In both cases the icon and container selected states follow isShow.
     */
    fun showTip(tip: String, isShow: Boolean) {
        if (isShow) {
            tipImageView.visibility = View.VISIBLE
            clearImageView.visibility = View.GONE
            tipTextView.visibility = View.VISIBLE
            tipTextView.text = tip
        } else {
            tipTextView.visibility = View.GONE
        }
        tipImageView.isSelected = isShow
        phoneLinearLayout.isSelected = isShow
    }

    /**
     * Switch login method: when 0, use phone login; 1 for email login
     */
    fun switchLoginMode(type: Int) {
        // Any value other than 0 is treated as email mode.
        loginAccountType = type
        if (type == 0) {
            countryCodeTextView.visibility = View.VISIBLE
            divideLine.visibility = View.VISIBLE
            accountEditText.inputType = InputType.TYPE_CLASS_PHONE
            // Restores the cached phone account. If it is null, the field ends up empty.
            accountEditText.setText(phoneAccount)

            loginSwitchTextView.text = getString(R.string.use_email_login)
            accountTitleTextView.text = getString(R.string.phone_number)
            topTitleLayout.setTitle(getString(R.string.use_phone_login))
            accountEditText.hint = getString(R.string.please_input_phone_number)
            emailLayout.isSelected = false

        } else {
            countryCodeTextView.visibility = View.GONE
            divideLine.visibility = View.GONE
            accountEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            accountEditText.setText(emailAccount)

            loginSwitchTextView.text = getString(R.string.use_phone_login)
            accountTitleTextView.text = getString(R.string.email_address)
            topTitleLayout.setTitle(getString(R.string.use_email_login))
            accountEditText.hint = getString(R.string.please_input_email_address)
            emailLayout.isSelected = true
        }
        // Every switch clears and re-masks the password, and resets the eye icon so its selected
        // state matches the masking.
        passwordEditText.setText("")
        passwordEditText.hint = getString(R.string.please_input_passward)
        passwordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
        pwdVisibleImageView.isSelected = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result carrying code 0x0205 and data is used. The chosen code is shown and saved
        // as "defaultCountry", so the next applyIntentExtras falls back to it.
        if (resultCode == 0x0205 && data != null) {
            val countryCode = data.getStringExtra("CountryCode")
            countryCodeTextView.text = countryCode
            PreferenceEditor.getInstance().putString("defaultCountry", countryCode)
        }
    }

    private fun initView() {
        topTitleLayout = findViewById(R.id.login_top_title_layout)
        countryCodeTextView = findViewById(R.id.login_country_code_TextView)
        accountEditText = findViewById(R.id.login_account_EditText)
        passwordEditText = findViewById(R.id.login_password_EditText)
        pwdVisibleImageView = findViewById(R.id.login_password_ImageView)

        forgetPasswordTextView = findViewById(R.id.login_forget_password_TextView)
        forgetPasswordTextView.text = getString(R.string.forget_password)

        loginSwitchTextView = findViewById(R.id.login_switch_TextView)

        loginTextView = findViewById(R.id.login_login_TextView)
        emailLayout = findViewById(R.id.login_mail_Layout)
        accountTitleTextView = findViewById(R.id.login_account_title_TextView)
        divideLine = findViewById(R.id.login_country_divide_TextView)
        tipTextView = findViewById(R.id.phone_error_tip_TextView)
        tipImageView = findViewById(R.id.error_tip_ImageView)
        phoneLinearLayout = findViewById(R.id.phone_email_LinearLayout)
        ssoLoginButton = findViewById(R.id.sso_login_LinearLayout)
        clearImageView = findViewById(R.id.clear_text_ImageView)
        pwdVisibleImageView.isSelected = false
        // The same BlankCharFilter(1) is applied to both the password and the account input.
        passwordEditText.filters = arrayOf<InputFilter>(BlankCharFilter(1))
        accountEditText.filters = arrayOf<InputFilter>(BlankCharFilter(1))
    }

    private fun initListener() {
        loginTextView.setOnClickListener(this)
        emailLayout.setOnClickListener(this)
        pwdVisibleImageView.setOnClickListener(this)
        countryCodeTextView.setOnClickListener(this)
        forgetPasswordTextView.setOnClickListener(this)
        ssoLoginButton.setOnClickListener(this)
        clearImageView.setOnClickListener(this)
        accountEditText.addTextChangedListener(accountTextWatcher())
        passwordEditText.addTextChangedListener(inputTextWatcher())
        // Focusing the account field hides any earlier error tip.
        accountEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                showTip("", false)
            }
        }
    }

    /**
     * Enables the login button only when both account and password are filled in
     */
    fun updateLoginButton() {
        // The account is trimmed, so whitespace alone counts as empty. The password is checked
        // untrimmed.
        if (accountEditText.text.toString().trim().isEmpty() || passwordEditText.text.toString().isEmpty()) {
            loginTextView.isEnabled = false
            return
        }
        loginTextView.isEnabled = true
    }

    override fun onClick(v: View) {
        when (v) {
            loginTextView -> {
                // Unlike updateLoginButton, this check does not trim, so a whitespace-only account
                // goes on to validation.
                if (accountEditText.text.toString().isEmpty()) {
                    return
                }
                val account = accountEditText.text.toString()
                if (loginAccountType == 0) {
                    // phone login
                    if (!LoginHelpers.isValidPhoneNumber(
                            LoginHelpers.readCountryCode(countryCodeTextView),
                            accountEditText.text.toString(),
                            this
                        )
                    ) {
                        showTip(getString(R.string.invalid_phone_number), true)
                        return
                    }
                } else {
                    //邮箱登录
                    val isValid = account.length <= 64
                            && Pattern.compile(
                        "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Z]{2,}$",
                        Pattern.CASE_INSENSITIVE
                    ).matcher(accountEditText.text.toString()).matches()
                    if (!isValid) {
                        showTip(getString(R.string.invalid_email_number), true)
                        return
                    }
                }
                // The account and mode are saved as soon as validation passes, before the network
                // check, so an attempt made offline still remembers them.
                showTip("", false)
                PreferenceEditor.getInstance().putString("lastUser", account)
                val store = PreferenceEditor.getInstance()
                store.editor.putInt("LoginAccountType", loginAccountType)
                store.save()
                // Check if there is network connection
                if (!AppUtils.isNetworkConnected()) {
                    val message = getString(R.string.no_network_connect)
                    val builder = d_2.createDefaultOptions(this)
                    builder.title = "\u63d0\u793a"
                    builder.message = message
                    builder.cancelable = false
                    val dialog = DialogKit.create(builder)
                    builder.onConfirm = { dialog.dismiss() }
                    DialogKit.show(builder)
                    return
                }
                // Close keyboard
                val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(passwordEditText.windowToken, 0)
                accountEditText.clearFocus()
                passwordEditText.clearFocus()
                // The attempt is recorded before loginAsync, and the returned handle goes with the
                // request.
                val cleanupTask = AuthEntryTracker.sessionCache.sessionFor(this, AuthScreen.Login).beginAttempt(
                    if (loginAccountType == 0) LoginMethod.Phone else LoginMethod.Email,
                    PromptSource.Manual,
                    null,
                )
                val pwd = passwordEditText.text.toString()
                // In phone mode, the country code is joined directly to the typed number, e.g.
                // "+86" and "123456" become "+86123456". Email mode sends the account unchanged.
                if (loginAccountType == 0) {
                    loginManager.loginAsync(
                        this,
                        LoginHelpers.readCountryCode(countryCodeTextView) + account,
                        pwd, cleanupTask, {}
                    )
                } else {
                    loginManager.loginAsync(this, account, pwd, cleanupTask, {})
                }
            }

            // Toggles between the two modes, which also clears the password.
            emailLayout -> {
                if (loginAccountType == 0) {
                    switchLoginMode(1)
                } else {
                    switchLoginMode(0)
                }
            }

            forgetPasswordTextView -> {
                val resetPwdActivityIntent = Intent(this, ResetPasswordActivity::class.java)
                // The reset screen receives the current mode and whatever is typed in the account
                // field, even if it is empty or invalid.
                resetPwdActivityIntent.putExtra("fromEmail", loginAccountType == 1)
                resetPwdActivityIntent.putExtra("account", accountEditText.text.toString())
                startActivity(resetPwdActivityIntent)
            }

            pwdVisibleImageView -> {
                // A selected icon means the password is currently shown. The click swaps the
                // transformation and flips the icon state, and the cursor is put back at the end
                // of the text.
                if (pwdVisibleImageView.isSelected) {
                    passwordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
                } else {
                    passwordEditText.transformationMethod = HideReturnsTransformationMethod.getInstance()
                }
                pwdVisibleImageView.isSelected = !pwdVisibleImageView.isSelected
                passwordEditText.setSelection(passwordEditText.text.length)
            }

            countryCodeTextView -> {
                val countryCodeActivityIntent = Intent(this, CountryCodeChooseActivity::class.java)
                // The chosen code comes back through onActivityResult.
                startActivityForResult(countryCodeActivityIntent, SetPasswordBinding.REQUEST_COUNTRY_CODE)
            }

            ssoLoginButton -> {
                val isNetWork = AppUtils.isNetworkConnected()
                if (!isNetWork) {
                    val message = getString(R.string.no_network_connect)
                    val builder = d_2.createDefaultOptions(this)
                    builder.title = "\u63d0\u793a"
                    builder.message = message
                    builder.cancelable = false
                    val dialog = DialogKit.create(builder)
                    builder.onConfirm = { dialog.dismiss() }
                    DialogKit.show(builder)
                    return
                }

                // The package is resolved again at click time rather than relying on the
                // visibility set in onResume.
                val ssoPackage = resolveSsoPackage()
                if (ssoPackage != null) {
                    val ssoIntent = IntentFactory.createLaunchIntent(this, ssoPackage, LoginActivity::class.java)
                    try {
                        // LoginHelpers.timestamp is a shared counter, incremented under
                        // LoginHelpers.lock before each launch.
                        synchronized(LoginHelpers.lock) {
                            LoginHelpers.timestamp += 1L
                        }
                        // The start time and attempt are stored before startActivity, so the
                        // callback that handleIncomingIntent receives can pass them to
                        // submitToken.
                        ssoRequestTime = SdkInitializer.requireSdk().clock.now()
                        ssoSessionHolder.cleanupTask = AuthEntryTracker.sessionCache.sessionFor(this, AuthScreen.Login)
                            .beginAttempt(LoginMethod.SsoNative, PromptSource.Manual, null)
                        startActivity(ssoIntent)
                    } catch (e: Exception) {
                        // If the launch throws, the recorded attempt is reported as a failure
                        // marked "provider_unavailable". Only the exception's class name is
                        // logged.
                        val attempt = ssoSessionHolder.cleanupTask
                        if (attempt != null) {
                            attempt.reporter.report(
                                attempt,
                                "failure",
                                AuthErrorInfo(
                                    "provider",
                                    "provider_unavailable",
                                    "client:native_launch_failed"
                                )
                            )
                        }
                        Logger2.error("Unable to open SSO provider: " + e.javaClass.simpleName)
                    }
                }
            }

            clearImageView -> {
                // Clears only the account field; the password is left as it is.
                accountEditText.setText("")
            }
        }
    }

}
