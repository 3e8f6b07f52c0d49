package redeem

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.ui.user.redeem.LoadingStateEvent
import com.pelnetec.talnenia.ui.user.redeem.NoNetwork
import com.pelnetec.talnenia.ui.user.redeem.RedeemEvent
import com.pelnetec.talnenia.ui.user.redeem.RedeemFailure
import com.pelnetec.talnenia.ui.user.redeem.RedemptionSuccess
import com.pelnetec.talnenia.ui.user.redeem.ToastMessageEvent
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Runs the redemption of a code for RedeemBookActivity and tells it what to show through
 * [eventFlow]: the loading dialog around the request, then the result or a message.
 */
class RedeemBookViewModel : ViewModel() {
    private val events = MutableSharedFlow<RedeemEvent>(extraBufferCapacity = 8)

    val eventFlow: SharedFlow<RedeemEvent> = events

    private var redeeming = false

    /** Redeems [code] (trimmed); a blank code, or a tap while a redemption runs, does nothing. */
    fun redeemBook(code: String) {
        val redeemCode = code.trim()
        if (redeemCode.isEmpty() || redeeming) return
        redeeming = true
        viewModelScope.launch {
            events.emit(LoadingStateEvent(true))
            try {
                val result = SdkInitializer.requireSdk().api.redeemBook(redeemCode)
                events.emit(LoadingStateEvent(false))
                events.emit(RedemptionSuccess(result ?: RedeemResult()))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                events.emit(LoadingStateEvent(false))
                events.emit(failure(e))
            } finally {
                redeeming = false
            }
        }
    }

    /** The server's own message for a refused code; otherwise no network or a failure (RedeemCollector's). */
    private fun failure(e: Exception): RedeemEvent =
        when {
            e is ApiException && !e.msg.isNullOrEmpty() -> ToastMessageEvent(e.msg.orEmpty())
            e is IOException -> NoNetwork
            else -> RedeemFailure(e)
        }
}
