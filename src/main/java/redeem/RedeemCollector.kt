package redeem

import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.user.redeem.RedeemBookActivity
import home.HomeTab
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.flow.FlowCollector
import v9.Logger2 as Logger
import app.epub.AppHelper
import app.error.ApiException
import app.tts4.ErrorReporter2 as ErrorReporter
import app.tts4.SdkInitializer
import app.sync.UserDataSync
import ui.toast.ToastUtils

/**
 * Collector bound to [activity]: kind 0 renders UI state, any other kind handles redeem events.
 */
class RedeemCollector(
    @JvmField
    val activity: RedeemBookActivity,
    @JvmField
    val kind: Int,
) : FlowCollector<Any?>, FunctionAdapter {
    override suspend fun emit(p1: Any?) {
        when (kind) {
            0 -> {
                val uiState = p1 as RedeemBookUiState
                val stateHolder = activity.uiState
                stateHolder.value = uiState
                val phase: ConfirmStatus = uiState.phase
                // Outside CONFIRMING and REDEEMING any open dialog is closed and the reference
                // cleared, so the next confirmation builds a fresh dialog.
                if (phase != ConfirmStatus.CONFIRMING && phase != ConfirmStatus.REDEEMING) {
                    val dialog = activity.loadingDialog
                    if (dialog != null) {
                        dialog.dismissed = true
                        dialog.dismiss()
                    }
                    activity.loadingDialog = null
                } else {
                    var dialog = activity.loadingDialog
                    // The dialog is built once and kept from CONFIRMING into REDEEMING; it reads
                    // the same stateHolder, so it sees every later state.
                    if (dialog == null) {
                        dialog = ComposeDialog(
                            activity,
                            stateHolder,
                            activity.viewModel::confirmRedeem,
                            activity.viewModel::dismissConfirm,
                        )
                        activity.loadingDialog = dialog
                        dialog.show()
                    }
                    // the dialog cannot be dismissed while the redeem request is running
                    dialog.cancelable = uiState.phase != ConfirmStatus.REDEEMING
                    dialog.setCancelable(dialog.cancelable)
                }
            }
            else -> {
                val event = p1 as RedeemEvent
                if (event is RedeemSuccess) {
                    var account = event.account
                    ToastUtils.showToast(R.string.redeem_success)
                    try {
                        if (account == null) {
                            // A success event without an account falls back to the SDK's current
                            // account.
                            account = SdkInitializer.getSdk().accountRepository.getCurrentAccount()
                        }
                        UserDataSync.sync(activity, account)
                    } catch (e: CancellationException) {
                        Logger.log("RedeemBookActivity: account changed after redeem, skip sync")
                    }
                    AppHelper.openHome(activity, HomeTab.SHELF)
                } else if (event == NoNetwork) {
                    ToastUtils.showToast(R.string.no_network_connect)
                } else {
                    // Any event other than success, NoNetwork or failure throws.
                    if (event !is RedeemFailure) {
                        throw a3.e_2()
                    }
                    val error = event.error
                    // Every failure is reported, including a 401 that shows no toast.
                    ErrorReporter.report(error)
                    val apiException = error as? ApiException
                    // an unauthorized response gets no service error toast
                    if (apiException == null || apiException.code != 401) {
                        ToastUtils.showToast(R.string.service_error)
                    }
                }
            }
        }
    }

    /**
     * Equality and hashCode both go through getFunctionDelegate, so the two stay consistent.
     */
    override fun equals(other: Any?): Boolean =
        if (other is FlowCollector<*> && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }

    /**
     * Kind 0 is tied to the activity's render method and every other kind to onEvent.
     */
    override fun getFunctionDelegate(): Function<*> = when (kind) {
        0 -> kotlin.jvm.internal.a_2(
            2,
            4,
            RedeemBookActivity::class.java,
            activity,
            "render",
            "render(Lcom/pelnetec/talnenia/ui/user/redeem/RedeemBookUiState;)V",
        )
        else -> kotlin.jvm.internal.a_2(
            2,
            4,
            RedeemBookActivity::class.java,
            activity,
            "onEvent",
            "onEvent(Lcom/pelnetec/talnenia/ui/user/redeem/RedeemEvent;)V",
        )
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
