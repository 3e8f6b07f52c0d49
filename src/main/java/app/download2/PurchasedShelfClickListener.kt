package app.download2

import android.view.View

import androidx.fragment.app.FragmentActivity

import app.booknote.ShelfState
import app.dispatch4.DispatchFunction
import app.entity.BookInfo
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
                { DrmActionTask(onAdded, adapter, activity, book, 10).invoke() },
                { ProxyLambda(1).invoke() },
                RemoveFromShelfDialogConfig(
                    R.string.trial_remove_from_purchased_shelf_title,
                    R.string.trial_remove_from_purchased_shelf_confirm,
                    R.string.trial_remove_from_purchased_shelf_subtitle,
                    false
                )
            ).show()
            return
        }
        // If onAdded(true) returns false, the add is dropped before any work is launched.
        if (onAdded(true) != true) return
        adapter.launchWithLifecycle(
            activity,
            R.string.trial_added_to_shelf,
            onAdded
        ) {
            // The block yields true only when the add gets through and the book is then a valid
            // item of the user's shelf. A failed add or a book without id yields false.
            val shelf = SdkInitializer.requireSdk().shelf
            val id = book.bookId ?: return@launchWithLifecycle false
            runCatching { shelf.addBook(id) }.isSuccess && shelf.contains(id)
        }
    }
}

/** 把 [book] 移出书架；服务器接受时为 true。 */
internal suspend fun removeFromPurchasedShelf(book: BookInfo): Boolean {
    val id = book.bookId ?: return false
    // Any removal the server accepts counts as success.
    return runCatching { SdkInitializer.requireSdk().shelf.removeBook(id) }.isSuccess
}
