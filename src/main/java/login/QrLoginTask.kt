package login

import api.entity.ApiResponse
import app.core3.BookStoreHelper
import app.entity.QrErrorCode
import app.entity.QrLoginAccount
import app.entity.QrLoginConfirmData
import app.entity.QrLoginScanData
import app.logging.EventLogger
import app.qrlogin.Confirm
import app.qrlogin.ConfirmRequest
import app.qrlogin.ErrorResult
import app.qrlogin.ProfileSuccessResult
import app.qrlogin.QrAccountProfile
import app.scope.ScopeComposite
import app.sync3.RequestHeaderFactory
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
 * The QR login steps of the QR login screen, chosen by [kind], sent on the auth server through
 * [app.network2.AuthRepository.clientGate] with the signed-in user's headers. Kind 13 is the scan step:
 * the scanned [code] (the display token) goes to /qr/session/scan; when the answer names exactly one
 * account (with its device session), the screen moves to ConfirmRequest with that account's profile
 * (the user's own, when it is theirs) and keeps the session the confirmation will run under (the
 * confirm token, the account and the user scope); otherwise it moves to an Error state. A result for
 * an attempt that is no longer the screen's [QrLoginActivity.scanSession] is dropped. Kind 14 is the
 * confirm step: under the session that the scan kept, and only while its user scope is current, the
 * confirm token, the account and its device session go to /qr/session/confirm; the screen then shows
 * the profile's success or an Error state.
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
            sdk.core.requestApi.clientGate.scanQrSession(code, headers()) as ApiResponse<QrLoginScanData>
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
            finish(ErrorResult(refusal(response.errno)), null)
            return
        }
        val data = response.data
        if (data == null || data.confirmToken.isEmpty()) {
            finish(ErrorResult(QrErrorCode.INVALID_CODE), null)
            return
        }
        // Only an unambiguous answer is accepted: none or several accounts is refused.
        val account = data.accounts.singleOrNull { it.sourceDeviceSessionId.isNotBlank() }
        if (account == null) {
            finish(ErrorResult(QrErrorCode.ACCOUNT_UNAVAILABLE), null)
            return
        }
        val user = settings.userProfile()?.takeIf { account.userId == userId }
        val profile = QrAccountProfile(
            name = user?.nickname ?: user?.name ?: account.userId,
            account = user?.email ?: user?.phone ?: account.userId,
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
        val account = session.handle.second as QrLoginAccount
        val response = try {
            sdk.core.requestApi.clientGate.confirmQrSession(
                session.handle.first as String, CONFIRM, account.userId, account.sourceDeviceSessionId, headers(),
            ) as ApiResponse<QrLoginConfirmData>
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
            finish(ErrorResult(refusal(response.errno)), null)
            return
        }
        finish(ProfileSuccessResult(profile), null)
    }

    /** What the screen says to a refusal of the auth server: 404 an unknown code or login, 409 one already used. */
    private fun refusal(errno: Int) = when (errno) {
        401 -> QrErrorCode.AUTH_REQUIRED
        404 -> QrErrorCode.INVALID_CODE
        409 -> QrErrorCode.CONFLICT
        else -> QrErrorCode.UNKNOWN
    }

    /** The signed-in user's request headers (token, device, trace id), as every auth server call sends them. */
    private fun headers(): Map<String, String?> {
        val config = SdkInitializer.requireSdk().config
        return RequestHeaderFactory(config).buildHeaders(
            config.userSettings.readToken()?.accessToken ?: "",
            config.userSettings.deviceId(),
            BookStoreHelper.stringRepresentation(),
            config.clientInfo.clientIp,
        )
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

        /** The confirmAction of a login the user accepts. */
        const val CONFIRM = "confirm"
    }
}
