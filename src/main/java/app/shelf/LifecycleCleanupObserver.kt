/*
 * On the owner's onDestroy, releases one target chosen by kind: the shelf adapter's resources, the
 * target string's entry in NoteEditActivity.pendingResults, the payment handler's pending state,
 * the order manager's jobs, callbacks and listeners, or, for any other kind, the payment dialog.
 */
package app.shelf

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.alipay.AlipayPaymentHandler
import app.alipay.OrderPaymentManager
import app.dialog.InPaymentDialog
import com.pelnetec.talnenia.ui.user.NoteEditActivity

/**
 * 统一的生命周期清理观察者，在 `onDestroy` 时释放：
 *  - 0 → [ShelfBookAdapter] 释放资源
 *  - 1 → [NoteEditActivity] 移除对应的 pending result
 *  - 2 → [AlipayPaymentHandler] 取消待处理状态
 *  - 3 → [OrderPaymentManager] 标记销毁并释放资源
 *  - 其他 → [InPaymentDialog] 关闭 / 取消倒计时
 */
internal class LifecycleCleanupObserver(
    private val kind: Int,
    private val target: Any
) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        when (kind) {
            0 -> (target as ShelfBookAdapter).clearResources()
            1 -> NoteEditActivity.pendingResults.remove(target as String)
            2 -> (target as AlipayPaymentHandler).cancelPending()
            3 -> with(target as OrderPaymentManager) {
                // The destroyed flag is set before jobs are cancelled, callbacks removed and
                // listeners cleared.
                isDestroyed = true
                cancelJobs()
                removeCallbacks()
                clearListeners()
            }
            else -> (target as InPaymentDialog).let {
                // A showing dialog is dismissed; otherwise only its countdown is cancelled.
                if (it.isShowing) it.dismiss() else it.cancelCountdown()
            }
        }
    }
}
