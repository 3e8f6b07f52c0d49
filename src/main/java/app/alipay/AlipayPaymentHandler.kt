/*
 * Tracks one pending payment for an activity and maps the SDK result into a success, cancel or
 * failure code for that payment's callback, uploading an error report on failure. The lifecycle
 * observer calls cancelPending, which clears the pending payment and stops the polling job. A
 * result is dropped when its payment is no longer the pending one, when the activity is finishing
 * or destroyed, or when the payment was already handled.
 */
package app.alipay

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import app.api.ApiHolder
import app.entity.ErrorLevel
import app.entity.ErrorReport
import v9.Logger2
import app.quote.PickerConfig
import app.shelf.LifecycleCleanupObserver
import app.tts4.BaseActivity
import app.tts4.SdkInitializer
import java.util.regex.Pattern
import kotlinx.coroutines.Job
import kotlinx.serialization.encodeToString

class AlipayPaymentHandler(
    private val activity: BaseActivity,
    private val payExecutor: ((AppCompatActivity, String) -> Map<String, String>) =
        AlipaySdkExecutor()
) {

    @Volatile
    private var pendingPayment: PickerConfig? = null
    private var pollingJob: Job? = null

    init {
        activity.lifecycle.addObserver(LifecycleCleanupObserver { cancelPending() })
    }

    fun cancelPending() {
        // The field is nulled before the old dialog is dismissed, so isCurrent rejects any result
        // that arrives later for that payment.
        pendingPayment.also { pendingPayment = null }
            ?.dialog?.dismiss()
        pollingJob?.cancel()
        pollingJob = null
    }

    private fun handleResult(payment: PickerConfig, result: Map<String, String>?) {
        if (!isCurrent(payment)) return
        val orderId = payment.orderId
        // The handled flag makes sure the callback runs at most once per payment, even if a result
        // is delivered twice.
        if (payment.handled) return
        payment.handled = true
        val resultStatus = result?.get("resultStatus")
        // For example, "9000" gives SUCCESS and "6001" gives CANCEL, while "4000", any other
        // status or a null map gives FAILURE.
        val authCode = when (resultStatus) {
            "9000" -> AuthErrorCode.SUCCESS
            "6001" -> AuthErrorCode.CANCEL
            else -> AuthErrorCode.FAILURE
        }
        payment.callback.k(orderId, authCode)
        // isCurrent is checked again after the callback, so no failure is reported if the payment
        // stopped being current in the meantime.
        if (authCode == AuthErrorCode.FAILURE && isCurrent(payment)) {
            // Only an exact four-digit status is kept: "4000" stays "4000", while "40a0" or null
            // becomes "unknown".
            val errCode = if (resultStatus != null &&
                Pattern.compile("[0-9]{4}").matcher(resultStatus).matches()
            ) {
                resultStatus
            } else {
                "unknown"
            }
            // filterValues removes errMsg when there is no memo, so the JSON then holds only
            // errCode.
            val errStatus = ApiHolder.json.encodeToString(
                mapOf(
                    "errCode" to errCode,
                    "errMsg" to result?.get("memo")
                ).filterValues { it != null }
            )
            Logger2.log("onPayFail，errStatus = $errStatus")
            val errorReport = ErrorReport()
            errorReport.level = ErrorLevel.DEFAULT.value
            errorReport.type = 0
            errorReport.message = "onPayFail，resultOrderId = $orderId, errStatus = $errStatus"
            SdkInitializer.sdk.errorRepository.uploadError(errorReport)
        }
    }

    private fun isActivityAlive() =
        !activity.isFinishing &&
            !activity.isDestroyed &&
            activity.lifecycle.currentState != Lifecycle.State.DESTROYED

    private fun isCurrent(payment: PickerConfig) =
        payment === pendingPayment && isActivityAlive() && payment.owner.isCurrent()
}
