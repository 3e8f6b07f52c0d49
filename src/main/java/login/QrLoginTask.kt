package login

import app.entity.QrErrorCode
import app.logging.EventLogger
import app.qrlogin.Confirm
import app.qrlogin.ConfirmRequest
import app.qrlogin.ErrorResult
import app.qrlogin.ProfileSuccessResult
import app.qrlogin.QrAccountProfile
import app.scope.ScopeComposite
import app.tts4.SdkInitializer
import app.vault.SessionGuard
import app.vault.UserScope
import auth.QrLoginSession
import com.pelnetec.talnenia.ui.user.qr.QrLoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import support.LoginAttempt
import kotlin.coroutines.cancellation.CancellationException

/**
 * The QR login steps of the QR login screen, chosen by [kind]. Kind 13 is the scan step: the
 * scanned [code] goes to the server for the signed-in user; when exactly one of the answered
 * accounts is this user, the screen moves to ConfirmRequest with the user's profile and keeps the
 * session the confirmation will run under (the confirm token, the account and the user scope);
 * otherwise it moves to an Error state. A result for an attempt that is no longer the screen's
 * [QrLoginActivity.scanSession] is dropped. Kind 14 is the confirm step: under the session that the scan
 * kept, and only while its user scope is current, the confirm token goes to the server; the screen then
 * shows the profile's success or an Error state.
 */
class QrLoginTask(
    private val code: String,
    private val attempt: LoginAttempt,
    private val activity: QrLoginActivity,
    private val continuation: kotlin.coroutines.Continuation<*>?,
    private val kind: Int,
) {
    suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            13 -> scan()
            14 -> confirm()
            else -> throw IllegalArgumentException("kind $kind")
        }
    }

    private suspend fun scan() {
        val sdk = SdkInitializer.requireSdk()
        val settings = sdk.config.userSettings
        val userId = settings.currentUserId()
        // Only a signed-in (not anonymous) user can confirm a login on another device.
        if (userId.isEmpty() || userId == "Anonymous") {
            finish(ErrorResult(QrErrorCode.AUTH_REQUIRED), null)
            return
        }
        val owner = SessionGuard.runLocked {
            UserScope(userId, SessionGuard.generation, null, SessionGuard.signal)
        }
        val response = try {
            sdk.api.scanQrLoginCode(code)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            EventLogger.warn("[LOGIN] attempt=" + attempt.id + " qr scan failed: " + e, TAG)
            finish(ErrorResult(QrErrorCode.NETWORK_UNKNOWN), null)
            return
        }
        if (response.errno != 200) {
            EventLogger.warn("[LOGIN] attempt=" + attempt.id + " qr scan errno=" + response.errno, TAG)
            if (response.errno == 401) settings.setTokenInvalid(true)
            finish(ErrorResult(if (response.errno == 401) QrErrorCode.AUTH_REQUIRED else QrErrorCode.UNKNOWN), null)
            return
        }
        val data = response.data
        if (data == null || data.confirmToken.isEmpty()) {
            finish(ErrorResult(QrErrorCode.INVALID_CODE), null)
            return
        }
        // Only an unambiguous match is accepted: none or several accounts of this user is refused.
        val account = data.accounts.singleOrNull { it.userId == userId && it.sourceDeviceSessionId.isNotBlank() }
        if (account == null) {
            finish(ErrorResult(QrErrorCode.ACCOUNT_UNAVAILABLE), null)
            return
        }
        val user = settings.userProfile()
        val profile = QrAccountProfile(
            name = user?.nickname ?: user?.name ?: userId,
            account = user?.email ?: user?.phone ?: userId,
            avatarUrl = user?.avatarUrl ?: user?.avatar,
        )
        finish(ConfirmRequest(profile), QrLoginSession(ScopeComposite(data.confirmToken, account, owner)))
    }

    private suspend fun confirm() {
        val sdk = SdkInitializer.requireSdk()
        val session = activity.viewModel.currentSession
        val profile = (activity.viewModel.state.value as? Confirm)?.profile ?: return
        if (session == null || !session.tertiary.isCurrent()) {
            finish(ErrorResult(QrErrorCode.AUTH_REQUIRED), null)
            return
        }
        val response = try {
            sdk.api.confirmQrLogin(session.handle.first as String)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            EventLogger.warn("[LOGIN] attempt=" + attempt.id + " qr confirm failed: " + e, TAG)
            finish(ErrorResult(QrErrorCode.NETWORK_UNKNOWN), null)
            return
        }
        if (response.errno != 200) {
            EventLogger.warn("[LOGIN] attempt=" + attempt.id + " qr confirm errno=" + response.errno, TAG)
            if (response.errno == 401) sdk.config.userSettings.setTokenInvalid(true)
            finish(ErrorResult(if (response.errno == 401) QrErrorCode.AUTH_REQUIRED else QrErrorCode.UNKNOWN), null)
            return
        }
        finish(ProfileSuccessResult(profile), null)
    }

    /** Shows [state] on the screen (and keeps [session]) unless a newer scan has replaced this one. */
    private suspend fun finish(state: app.qrlogin.PermissionResult, session: QrLoginSession?) {
        withContext(Dispatchers.Main) {
            if (activity.scanSession !== attempt || activity.isFinishing) return@withContext
            activity.viewModel.currentSession = session
            activity.updateState(state)
            EventLogger.info(
                "[LOGIN] attempt=" + attempt.id + " qr scan -> " + state + " in " + attempt.elapsedMillis() + " ms",
                TAG,
            )
        }
    }

    private companion object {
        const val TAG = "QrLoginTask"
    }
}
