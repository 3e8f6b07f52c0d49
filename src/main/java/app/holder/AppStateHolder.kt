package app.holder

import analytics.AuthAttempt
import android.app.Dialog
import androidx.lifecycle.lifecycleScope
import app.dialog.LoadingDialog
import app.dispatchers.AppDispatchers
import app.login.AuthActionCallback
import app.login.SessionLoginController
import app.login.performLogin
import app.tts4.BaseActivity
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.R
import kotlinx.coroutines.launch
import limits.CountLimiter
import sso.LoginCounter

/**
 * Every method casts the slots to the types its own constructor stored. Calling a method on an
 * instance built by a different constructor fails with ClassCastException.
 */
class AppStateHolder {
    // Four general-purpose slots; what each one holds depends on the constructor that filled it.
    @JvmField
    var first: Any? = null
    @JvmField
    var third: Any? = null
    @JvmField
    var second: Any? = null
    @JvmField
    var fourth: Any? = null

    // The login role (LoginActivity; performLogin and AuthActionCallback read it by these names): first
    // is the activity, third the lazily built SessionLoginController, fourth the progress dialog.
    val host: Any? get() = first
    val provider: Any? get() = fourth
    val progressDialog: Dialog? get() = fourth as Dialog?
    val sessionController: Lazy<SessionLoginController> get() = third as Lazy<SessionLoginController>

    /** The login result callback, kept from a successful token until the session check ends. */
    @JvmField
    var delegate: Any? = null
    var resultCallback: Any?
        get() = delegate
        set(value) {
            delegate = value
        }

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?) {
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    fun loginAsync(
        activity: BaseActivity,
        userName: String,
        password: String,
        options: AuthAttempt?,
        onResult: (Boolean) -> Unit
    ) {
        synchronized(LoginCounter.lock) {
            LoginCounter.count += 1L
        }
        val startedAt = SdkInitializer.requireSdk().clock.now()
        activity.lifecycleScope.launch(AppDispatchers.main) {
            performLogin(startedAt, userName, password, options, onResult, activity)
        }
    }

    constructor(activity: BaseActivity) {
        first = activity
        second = CountLimiter(20)
        third = lazy(AuthActionCallback(this, 0))
        val builder = com.bumptech.glide.e_2.loadingDialogOptions(activity)
        builder.a = false
        builder.b = false
        val string = activity.getString(R.string.sso_login_syncing_data)
        builder.d = string
        fourth = LoadingDialog(builder)
    }

    constructor()
}
