package app.download2

import android.view.View

import androidx.fragment.app.FragmentActivity

import app.booknote.ShelfState
import app.dispatch.PurchaseLoadCoroutine
import app.dispatch4.DispatchFunction
import app.entity.BookInfo
import app.constants.ValidityStatus
import app.trial.RemoveFromShelfDialog
import app.trial.RemoveFromShelfDialogConfig
import app.util9.ProxyLambda
import app.tts4.SdkInitializer
import drm.DrmActionTask

import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.user.PurchasedBookListActivity

/**
 * 已购书籍列表中书架按钮的点击处理：移除模式下弹出确认框；
 * 否则加入书架，并检查该书是否有效。
 */
internal class PurchasedShelfClickListener(
    private val state: ShelfState,
    private val removeMode: Boolean,
    activity: PurchasedBookListActivity,
    private val onAdded: DispatchFunction,
    private val adapter: BookItemViewHolder,
    private val book: BookInfo
) : View.OnClickListener {
    private val activity: FragmentActivity = activity

    override fun onClick(v: View) {
        // Clicks are ignored while the shelf state is LOADING, so one action cannot be started
        // twice.
        if (state == ShelfState.LOADING) return
        if (removeMode) {
            // In remove mode the click only opens the confirmation dialog. The removal runs
            // through the DrmActionTask passed to it.
            RemoveFromShelfDialog(
                activity,
                DrmActionTask(onAdded, adapter, activity, book, 10),
                ProxyLambda(1),
                RemoveFromShelfDialogConfig(
                    titleRes = R.string.trial_remove_from_purchased_shelf_title,
                    confirmTextRes = R.string.trial_remove_from_purchased_shelf_confirm,
                    subtitleRes = R.string.trial_remove_from_purchased_shelf_subtitle,
                    isDanger = false
                )
            ).show()
            return
        }
        // If onAdded(true) returns false, the add is dropped before any work is launched.
        if (!onAdded(true)) return
        adapter.launchWithLifecycle(
            activity,
            R.string.trial_added_to_shelf,
            onAdded
        ) {
            // The block yields true only when a purchase is found and its brightness equals
            // ValidityStatus.Valid.value. A null purchase yields false.
            val bookStore = SdkInitializer.current().bookStore
            val purchase = bookStore.runWithSession(
                PurchaseLoadCoroutine(bookStore, book.dasProductId)
            ) ?: return@launchWithLifecycle false
            purchase.brightness == ValidityStatus.Valid.value
        }
    }
}

/** 更新 [book] 的书架状态（第二个参数为 true）；有返回结果时为 true。 */
internal suspend fun removeFromPurchasedShelf(book: BookInfo): Boolean {
    val bookStore = SdkInitializer.current().bookStore
    // Any non-null result from updateShelfState counts as success.
    return bookStore.updateShelfState(book.dasProductId, true) != null
}
