/*
 * Shows a transparent full-screen login prompt with SSO, login and register buttons, and takes in
 * the SSO callback. The SSO button opens an installed provider app when the feature flag allows
 * and the primary or fallback package is present. Otherwise, or if launching fails, it opens the
 * web login in CommWebViewActivity with a fresh capability nonce kept in PendingRequests.
 * Callbacks arrive through the launch intent or onNewIntent, where handleCallback verifies the
 * nonce, logs an analytics event and passes the token JSON to the session controller. Each screen
 * takes an id from the shared requestCounter, and onDestroy tells the callback taken from
 * pendingCallback whether a login happened.
 */
package com.pelnetec.talnenia.ui.account

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.lifecycle.lifecycleScope
import app.compat.AndroidUtils
import app.event.LoginEvent
import app.holder2.TaggedHolder
import app.integrity.OAuthStateVerifier
import app.login.AuthEntryTracker
import app.login.SessionLoginController
import app.login.AuthViewModel
import app.login.DialogResultCallback
import app.login.LoginHelpers
import app.login.PendingRequests
import app.login.SsoLoginFactory
import app.login.SsoLoginLauncher
import app.login.StartActivityAction
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.ui2.toErrorInfo
import app.util.AppUtils
import app.util9.AppUtil
import analytics.AuthErrorInfo
import analytics.AuthScreen
import analytics.LoginMethod
import analytics.PromptSource
import com.bumptech.glide.d_2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.drm.DrmLoginFlow
import com.pelnetec.talnenia.ui.CommWebViewActivity
import dialogs.DialogHelper as DialogFactory
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe
import analytics.Analytics
import kotlinx.coroutines.launch
import v9.Logger2
import kotlin.Pair as Pair2
import intents.IntentFactory
import ui.toast.ToastUtils
import java.util.concurrent.atomic.AtomicBoolean

class SSOLoginActivity : BaseActivity(), View.OnClickListener {

    private lateinit var ssoLoginButton: View
    private lateinit var rootView: View
    private lateinit var registerButton: Button
    private lateinit var loginButton: Button
    /**
     * Set true by a LoginEvent or afterLogin, and passed to the result callback in onDestroy; if
     * neither runs, false is reported.
     */
    var loggedIn = false
    /**
     * Id taken from requestCounter in onCreate. It stays null if onCreate returned early, and
     * releaseCallback then leaves the counter alone.
     */
    private var requestId: Int? = null
    /**
     * Makes releaseCallback do its work only once, although both finish and onDestroy call it.
     */
    private var handled = false
    /**
     * Filled from the companion's pendingCallback by releaseCallback, then cleared and invoked in
     * onDestroy.
     */
    private var resultCallback: DialogResultCallback? = null
    /**
     * Clock reading taken in onCreate and again in launchSsoFlow, and passed with the token to
     * submitToken.
     */
    private var startTime = 0L
    /**
     * Built by SsoLoginFactory variant 0 and cast. Its cleanupTask holds the login attempt
     * currently being tracked and reported on.
     */
    val viewModel: AuthViewModel by lazy { SsoLoginFactory(this, 0)() as AuthViewModel }
    /**
     * Built by SsoLoginFactory variant 1 and cast to SessionLoginController; here it is used only
     * to submit the callback token.
     */
    private val errorCode: SessionLoginController by lazy { SsoLoginFactory(this, 1)() as SessionLoginController }

    override val isReaderScreen: Boolean get() = AppUtil.isAndroid15OrLater()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) {
            return
        }
        AuthEntryTracker.attachAuthObserver(this, AuthScreen.Prompt)
        startTime = SdkInitializer.requireSdk().clock.now()

        // 设置Activity透明
        val actionBar = actionBar
        actionBar?.hide()
        // The transparent window covers the whole screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setBackgroundDrawable(resources.getDrawable(R.drawable.shape_transparent))
        val window = window
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT

        // 加载布局文件
        setContentView(R.layout.activity_sso_login_layout)
        // Portrait is forced on every API level except exactly API 26 (O), where the orientation
        // is left unset.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        ssoLoginButton = findViewById(R.id.sso_login_LinearLayout)
        registerButton = findViewById(R.id.sso_register_Button)
        loginButton = findViewById(R.id.book_login_Button)
        rootView = findViewById(R.id.sso_root_RelativeLayout)

        // 注册监听事件
        var targetPackage = SdkInitializer.requireSdk().ssoProviders.primaryPackage
        val fallbackPackage = SdkInitializer.requireSdk().ssoProviders.fallbackPackage
        val primaryInstalled = AppUtil.isAppInstalled(this, targetPackage)
        val fallbackInstalled = AppUtil.isAppInstalled(this, fallbackPackage)
        if (SdkInitializer.requireSdk().appConfig.featureFlags.bibleAppAuthLoginEnabled) {
            if (!primaryInstalled) {
                if (fallbackInstalled) {
                    targetPackage = fallbackPackage
                } else {
                    targetPackage = null
                }
            }
        } else {
            targetPackage = null
        }
        if (targetPackage != null) {
            ssoLoginButton.visibility = View.VISIBLE
        } else {
            ssoLoginButton.visibility = View.GONE
        }
        ssoLoginButton.setOnClickListener(this)
        registerButton.setOnClickListener(this)
        loginButton.setOnClickListener(this)
        rootView.setOnClickListener(this)

        // 为本页面分配请求编号，并记录为当前请求
        synchronized(requestCounter) {
            val requestIdValue = requestCounter.count
            requestCounter.count = requestIdValue + 1
            requestCounter.payload = Integer.valueOf(requestIdValue)
            requestId = requestIdValue
        }
        // Extras present when the screen is created are processed here; handleCallback returns at
        // once if neither the token nor the nonce is present.
        handleCallback(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doOnLoginEvent(event: LoginEvent) {
        loggedIn = true
        finish()
    }

    /** Runs once the session controller has committed the login: the login counts as done and the screen closes. */
    fun afterLogin() {
        loggedIn = true
        finish()
    }

    /**
     * Releases the request id and the pending callback before the normal finish, then plays the
     * slide-down exit animation.
     */
    override fun finish() {
        releaseCallback()
        super.finish()
        overridePendingTransition(R.anim.anim_normal, R.anim.translate_dialog_move_down)
    }

    override fun onClick(v: View?) {
        if (v == loginButton) {
            // Login and register both run DrmLoginFlow.completeSsoLogin, with StartActivityAction
            // variant 0 and flag false for login, or variant 1 and flag true for register; errors
            // go to ErrorReporter2.errorCollector.
            lifecycleScope.launch(ErrorReporter2.errorCollector) {
                DrmLoginFlow().completeSsoLogin(StartActivityAction(this@SSOLoginActivity, 0), this@SSOLoginActivity, Intent(), false)
            }
        } else if (v == registerButton) {
            lifecycleScope.launch(ErrorReporter2.errorCollector) {
                DrmLoginFlow().completeSsoLogin(StartActivityAction(this@SSOLoginActivity, 1), this@SSOLoginActivity, Intent(), true)
            }
        } else if (v == rootView) {
            // A tap on the transparent background acts like back.
            onBackPressed()
        } else if (v == ssoLoginButton) {
            if (!AppUtils.isNetworkConnected()) {
                val message = getString(R.string.no_network_connect)
                val builder = d_2.createDefaultOptions(this)
                builder.title = "提示"
                builder.message = message
                builder.cancelable = false
                val dialog = DialogFactory.create(builder)
                builder.onConfirm = { dialog.dismiss() }
                DialogFactory.show(builder)
                return
            }
            synchronized(LoginHelpers.lock) {
                // Counted once for each SSO click that passes the network check, under
                // LoginHelpers.lock.
                LoginHelpers.timestamp += 1
            }
            // 打开授权界面
            var targetPackage = SdkInitializer.requireSdk().ssoProviders.primaryPackage
            val fallbackPackage = SdkInitializer.requireSdk().ssoProviders.fallbackPackage
            val primaryInstalled = AppUtil.isAppInstalled(this, targetPackage)
            val fallbackInstalled = AppUtil.isAppInstalled(this, fallbackPackage)
            if (SdkInitializer.requireSdk().appConfig.featureFlags.bibleAppAuthLoginEnabled) {
                if (!primaryInstalled) {
                    if (fallbackInstalled) {
                        targetPackage = fallbackPackage
                    } else {
                        targetPackage = null
                    }
                }
            } else {
                targetPackage = null
            }
            if (targetPackage != null) {
                // 设备安装了授权App
                val intent = IntentFactory.createLaunchIntent(
                    this,
                    targetPackage,
                    SSOLoginActivity::class.java,
                )
                // A native SSO attempt is recorded before the launch. If starting the provider
                // throws, that attempt is reported as provider_unavailable and the web flow starts
                // with PromptSource.Fallback.
                try {
                    viewModel.cleanupTask = AuthEntryTracker.sessionCache.sessionFor(this, AuthScreen.Login).beginAttempt(LoginMethod.SsoNative, PromptSource.Manual, null)
                    startActivity(intent)
                } catch (e: Exception) {
                    viewModel.cleanupTask?.let {
                        it.reporter.report(it, "failure", AuthErrorInfo("provider", "provider_unavailable", "client:native_launch_failed"))
                    }
                    Logger2.error("Unable to open SSO provider: ${e::class.java.simpleName}")
                    launchSsoFlow(PromptSource.Fallback)
                }
            } else {
                // 其他设备
                launchSsoFlow(PromptSource.Manual)
            }
        }
    }

    /**
     * Starts the web SSO login: it resets startTime, makes a new capability nonce, begins an
     * SsoWeb attempt and stores it in PendingRequests under that nonce. The nonce goes to the web
     * view under the same extra name that handleCallback reads. If building or starting the intent
     * throws, the nonce is cancelled, the attempt is reported as failed and the error is reported.
     */
    fun launchSsoFlow(promptSource: PromptSource) {
        startTime = SdkInitializer.requireSdk().clock.now()
        val capability = OAuthStateVerifier.newCapability("SSOLoginActivity")
        val attempt = AuthEntryTracker.sessionCache.sessionFor(this, AuthScreen.Login)
        viewModel.cleanupTask = attempt.beginAttempt(LoginMethod.SsoWeb, promptSource, null)
        val nonce = capability.nonce
        val task = viewModel.cleanupTask
        // With no attempt returned, nothing is stored for the nonce.
        if (task != null) {
            PendingRequests.callbacks.put(nonce, task)
        }
        try {
            val loginUrl = SdkInitializer.requireSdk().uiUtils.getSsoLoginUrl()
            val title = AndroidUtils.getAppString(R.string.sso_login_authorize_loging)
            val intent = Intent(this, CommWebViewActivity::class.java)
                .putExtra("url", loginUrl)
                .putExtra("showTitle", true)
                .putExtra("titleName", title)
                .putExtra("com.pelnetec.talnenia.extra.SSO_CAPABILITY_NONCE", nonce)
            startActivity(intent)
        } catch (e: Exception) {
            PendingRequests.cancel(nonce, false)
            viewModel.cleanupTask?.let {
                it.reporter.report(it, "failure", toErrorInfo("provider", "legacy", e))
            }
            ErrorReporter2.reportError(e)
        }
    }

    override fun onResume() {
        super.onResume()
        val actionBar = actionBar
        actionBar?.hide()
    }

    /**
     * Calls releaseCallback in case finish did not run, then clears resultCallback before invoking
     * it with loggedIn, so it runs at most once. After super, both static callback slots are
     * cleared under lock, but only if that callback is still the activeCallback.
     */
    override fun onDestroy() {
        releaseCallback()
        val callback = resultCallback
        resultCallback = null
        callback?.onResult(loggedIn)
        super.onDestroy()
        if (callback != null && activeCallback === callback) {
            synchronized(lock) {
                activeCallback = null
                pendingCallback = null
            }
        }
    }


    /**
     * Works only on the first call. The payload is cleared only if it still holds this screen's
     * id. For example, if screen 1 and then screen 2 were created, the payload is 2, and releasing
     * screen 1 leaves it at 2. Then pendingCallback moves into resultCallback.
     */
    fun releaseCallback() {
        if (handled) {
            return
        }
        handled = true
        requestId?.let { id ->
            synchronized(requestCounter) {
                if (requestCounter.payload as Int? == id) {
                    requestCounter.payload = null
                }
            }
        }
        synchronized(lock) {
            resultCallback = pendingCallback
            pendingCallback = null
        }
    }

    /**
     * Handles an SSO callback intent: it returns if both the token JSON and the nonce are null or
     * empty, otherwise verifies the nonce for this target. Mode is "legacy" when there is no nonce
     * and "v1" otherwise. The map flattens to key, value order, for example mode, v1, result,
     * accepted, target, SSOLoginActivity. The token is submitted only if the nonce is accepted and
     * the JSON is non-empty; otherwise a toast is shown and an error is logged.
     */
    fun handleCallback(intent: Intent) {
        val json = intent.getStringExtra("UserTokenBeanJson")
        val nonce = intent.getStringExtra("com.pelnetec.talnenia.extra.SSO_CAPABILITY_NONCE")
        if (json.isNullOrEmpty() && nonce.isNullOrEmpty()) {
            return
        }
        val isAccepted = OAuthStateVerifier.verifyCapability("SSOLoginActivity", nonce, true)
        val map = linkedMapOf(
            Pair2("mode", if (nonce == null) "legacy" else "v1"),
            Pair2("result", if (isAccepted) "accepted" else "rejected"),
            Pair2("target", "SSOLoginActivity"),
        )
        // 将参数展开为 key、value 交替的数组
        val params = ArrayList<String>()
        for (entry in map.entries) {
            params.addAll(arrayOf(entry.key as String, entry.value as String))
        }
        Analytics.logEvent("sso_callback_capability", *params.toTypedArray())
        Logger2.info("Received SSO callback, capability=${if (nonce == null) "legacy" else "v1"}")
        if (isAccepted && !json.isNullOrEmpty()) {
            errorCode.submitToken(json, startTime, viewModel.cleanupTask)
        } else {
            ToastUtils.showShortToast(R.string.sso_login_unauthorized)
            Logger2.error("授权登录失败")
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // 防止快速多次点击 自动登陆
        if (System.currentTimeMillis() - lastIntentTime < 1000) {
            return
        }
        lastIntentTime = System.currentTimeMillis()
        handleCallback(intent)
    }

    companion object {
        /**
         * Time of the last intent handled by onNewIntent, kept in the companion so it is shared by
         * every instance.
         */
        var lastIntentTime: Long = 0
        var activeCallback: DialogResultCallback? = null
        /**
         * Moved into an instance's resultCallback by releaseCallback. Cleared together with
         * activeCallback in onDestroy when the destroyed screen's callback is still the active
         * one.
         */
        var pendingCallback: DialogResultCallback? = null
        /**
         * The SsoLoginLauncher object serves as the monitor for activeCallback and pendingCallback
         * in this class.
         */
        val lock = SsoLoginLauncher

        /**
         * Runs [onLoggedIn] at once when a user is already logged in. Otherwise opens this screen
         * and runs it once the login started there succeeds; a cancelled login runs nothing, and
         * so does a call made while this screen is already open for another request.
         */
        fun startLogin(context: Context, onLoggedIn: (() -> Unit)? = null) {
            // The login screens report success both when the login completes and when this
            // screen closes, so the callback is made to run at most once.
            val done = AtomicBoolean(false)
            SsoLoginLauncher.launchSsoLogin(context) { ok ->
                if (ok && done.compareAndSet(false, true)) onLoggedIn?.invoke()
            }
        }
        /**
         * count is the next id, starting at 1, and payload is the current screen's id or null;
         * every access in this class synchronizes on the holder itself.
         */
        val requestCounter = TaggedHolder(10, 0.toByte()).apply { count = 1 }
    }
}
