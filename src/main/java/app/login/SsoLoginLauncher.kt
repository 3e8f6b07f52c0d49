/*
 * Entry points into login. launchSsoLogin opens the SSO screen unless a request is pending or a
 * session exists. resolveLoginIntent picks the target login activity and carries the caller's
 * extras over to it.
 */
package app.login

import android.content.Context
import android.content.Intent
import app.account.AccountSource
import app.compat.AndroidUtils
import app.holder.MultiHolder
import app.tts4.SdkInitializer
import app.util9.CftManager
import app.util9.NetworkEvent
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.account.LoginActivity
import com.pelnetec.talnenia.ui.account.SSOLoginActivity
import com.pelnetec.talnenia.ui.account.loginentry.LoginEntryActivity
import com.pelnetec.talnenia.ui.account.register.RegisterActivity
import com.pelnetec.talnenia.ui.account.registerentry.RegisterEntryActivity
import kotlinx.coroutines.withContext

object SsoLoginLauncher {
    fun launchSsoLogin(context: Context, callback: DialogResultCallback? = null) {
        // A pending request means the SSO screen is already in progress.
        if (synchronized(SSOLoginActivity.requestCounter) { SSOLoginActivity.requestCounter.payload } != null) return
        // When already logged in, the callback gets true at once and no screen opens.
        if (SdkInitializer.requireSdk().account.session.isLoggedIn()) {
            callback?.onResult(true)
            return
        }
        synchronized(this) {
            // Both static callback fields receive the same callback before the SSO activity
            // starts.
            SSOLoginActivity.activeCallback = callback
            SSOLoginActivity.pendingCallback = callback
        }
        context.startActivity(Intent(context, SSOLoginActivity::class.java))
        val activity =  AndroidUtils.findActivity(context)
        // findActivity can return null for a non-activity context; the slide-up transition is then
        // skipped.
        activity?.overridePendingTransition(R.anim.anim_move_from_bottom, R.anim.anim_normal)
    }

    suspend fun resolveLoginIntent(
        context: Context,
        sourceIntent: Intent,
        useSsoEntry: Boolean,
    ): Intent {
        CftManager.requestCheck(NetworkEvent.AUTH_ENTRY)
        val holder = MultiHolder(AccountSource())
        val dispatcher = holder.dispatcher
        // With useSsoEntry, mode 1 decides the target. Otherwise an "account" extra or a true
        // ignoreEntryTarget goes straight to password login, and anything else is decided by mode
        // 0. The mode coroutines run on the holder's dispatcher.
        val target = if (useSsoEntry) {
            withContext(dispatcher) { LoginModeCoroutine(holder, 1).invoke(this) }
        } else {
            val skipEntry = sourceIntent.hasExtra("account") ||
                sourceIntent.getBooleanExtra("ignoreEntryTarget", false)
            if (skipEntry) LoginScreen.PasswordLogin else withContext(dispatcher) { LoginModeCoroutine(holder, 0).invoke(this) }
        }
        // Each LoginScreen value maps to one activity class.
        val targetClass = when(target) {
            LoginScreen.AccountList -> LoginEntryActivity::class.java
            LoginScreen.AccountRegister -> RegisterActivity::class.java
            LoginScreen.PasswordLogin -> LoginActivity::class.java
            LoginScreen.ThirdPartyEntry -> RegisterEntryActivity::class.java
        }
        val intent = Intent(context, targetClass)
        // All source extras are copied, so for example an "account" extra still reaches
        // LoginActivity.
        sourceIntent.extras?.let(intent::putExtras)
        return intent
    }
}
