package blocks

import androidx.lifecycle.lifecycleScope
import app.auth.google.GoogleIdCredential
import app.login.LoginHelpers
import app.login.SessionLoginController
import app.tts4.ErrorReporter2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.account.registerentry.RegisterEntryActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import ui.toast.ToastUtils

/**
 * Work an activity runs in its lifecycle scope, picked by [kind] ([completion] is unused).
 * Kind 20: a Google account was picked on the register entry; its ID token is traded for the account's
 * tokens and the login goes on through the screen's [SessionLoginController] (device check, session).
 */
class ActivitySuspendBlock(
    private val activity: RegisterEntryActivity,
    completion: Continuation<*>?,
    private val kind: Int,
) : (GoogleIdCredential) -> Unit {

    override fun invoke(credential: GoogleIdCredential) {
        when (kind) {
            20 -> activity.lifecycleScope.launch(ErrorReporter2.errorCollector) {
                val vm = activity.getViewModel()
                try {
                    val preparationId = synchronized(LoginHelpers.lock) { ++LoginHelpers.timestamp }
                    vm.repository.prepare(preparationId)
                    val token = vm.repository.beginGoogleLogin(credential)
                        ?: throw IllegalStateException("the auth server issued no token")
                    (activity.secondLazy.value as SessionLoginController)
                        .submitToken(token.accessToken, preparationId, null)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    vm.lastError.value = e
                    ToastUtils.showShortToast(R.string.login_failed)
                } finally {
                    vm.uiState = vm.uiState.copy(isGoogleLoading = false)
                }
            }
            else -> throw IllegalArgumentException("unknown ActivitySuspendBlock kind $kind")
        }
    }
}
