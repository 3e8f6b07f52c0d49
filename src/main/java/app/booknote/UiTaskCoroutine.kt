package app.booknote

import app.login.OrderListViewHolder
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.exception.ApiException
import kotlinx.coroutines.CoroutineScope
import ui.toast.ToastUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * A UI task launched with CoroutineDelays.launch; [kind] picks the body, [owner] is that body's
 * screen: 7 asks for an order's receipt (OrderListViewHolder). [completion] is unused: each launch
 * starts a fresh task.
 */
class UiTaskCoroutine(
    private val owner: Any,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? {
        val body: suspend () -> Unit = { run() }
        return body.startCoroutineUninterceptedOrReturn(completion)
    }

    private suspend fun run() {
        when (kind) {
            7 -> requestReceipt(owner as OrderListViewHolder)
            else -> throw IllegalArgumentException("UiTaskCoroutine: unknown kind $kind")
        }
    }

    /** The receipt goes to the user's bound email; the row's button is off while the request runs. */
    private suspend fun requestReceipt(holder: OrderListViewHolder) {
        val order = holder.orderEntity ?: return
        holder.receiptButton.isEnabled = false
        try {
            SdkInitializer.requireSdk().api.getOrderReceipt(order.orderId)
            val email = MineFragment.currentUser?.email
            ToastUtils.showToast(holder.itemView.context.getString(R.string.lbl_receipt) + ": " + email)
        } catch (e: ApiException) {
            ToastUtils.showToast(e.msg)
        } catch (e: Exception) {
            ToastUtils.showToast(R.string.io_error)
        } finally {
            holder.receiptButton.isEnabled = true
        }
    }
}
