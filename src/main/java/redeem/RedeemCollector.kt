package redeem

import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.user.redeem.RedeemBookActivity
import home.HomeTab
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.flow.FlowCollector
import v9.Logger2 as Logger
import app.epub.AppHelper
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.ui.user.redeem.NoNetwork
import com.pelnetec.talnenia.ui.user.redeem.RedeemEvent
import com.pelnetec.talnenia.ui.user.redeem.RedeemFailure
import com.pelnetec.talnenia.ui.user.redeem.RedeemSuccess
import app.tts4.ErrorReporter2 as ErrorReporter
import app.tts4.SdkInitializer
import app.lambda.SyncSuspendLambda
import ui.toast.ToastUtils

/**
 * Collector bound to [activity]: kind 0 renders UI state (RedeemCollectorPending.kt), any other kind
 * handles redeem events (RedeemBookActivity hands it a confirmed success, no network and failures).
 */
class RedeemCollector(
    @JvmField
    val activity: RedeemBookActivity,
    @JvmField
    val kind: Int,
) : FlowCollector<Any?>, FunctionAdapter {
    override suspend fun emit(p1: Any?) {
        // Kind 0 (the state of the page's older form) is in RedeemCollectorPending.kt.
        val event = p1 as RedeemEvent
        if (event is RedeemSuccess) {
            var account = event.account
            ToastUtils.showToast(R.string.redeem_success)
            try {
                if (account == null) {
                    // A success event without an account falls back to the SDK's current
                    // account.
                    account = SdkInitializer.requireSdk().account.currentOwner()
                }
                // UserDataSync (left out: its chain class exists nowhere) stands in this build as the
                // auto-sync's SyncSuspendLambda kind 2: the sync service, the purchased list and the
                // shelf of the current user, here the redeeming one unless the user changed meanwhile.
                account.ensureCurrent()
                SyncSuspendLambda(2, 5, null).invoke(null)
            } catch (e: CancellationException) {
                Logger.log("RedeemBookActivity: account changed after redeem, skip sync")
            }
            AppHelper.openHome(activity, HomeTab.SHELF)
        } else if (event == NoNetwork) {
            ToastUtils.showToast(R.string.no_network_connect)
        } else {
            // Any event other than success, NoNetwork or failure throws.
            if (event !is RedeemFailure) {
                throw NoWhenBranchMatchedException()
            }
            val error = event.error
            // Every failure is reported, including a 401 that shows no toast.
            ErrorReporter.report(error)
            val apiException = error as? ApiException
            // an unauthorized response gets no service error toast
            if (apiException == null || apiException.errno != 401) {
                ToastUtils.showToast(R.string.service_error)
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
        0 -> kotlin.jvm.internal.AdaptedFunctionReference(
            2,
            activity,
            RedeemBookActivity::class.java,
            "render",
            "render(Lcom/pelnetec/talnenia/ui/user/redeem/RedeemBookUiState;)V",
            4,
        )
        else -> kotlin.jvm.internal.AdaptedFunctionReference(
            2,
            activity,
            RedeemBookActivity::class.java,
            "onEvent",
            "onEvent(Lcom/pelnetec/talnenia/ui/user/redeem/RedeemEvent;)V",
            4,
        )
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
