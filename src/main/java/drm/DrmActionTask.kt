/*
 * A single no-argument callable that holds four captured values and an integer variant. The
 * variant selects which action invoke runs, and each branch casts first through fourth to the
 * types it expects, so the values must be passed in the order that branch reads them. Variant 0
 * builds an EpochBlockingRunner for the repository owner's ticket. Variant 2 cancels if the stored
 * DRM artifact has changed. Variant 3 removes a pending view callback and a draw listener. Variant
 * 10 removes a book from the purchased shelf. Any other variant throws IllegalArgumentException.
 */
package drm

import android.view.View
import android.view.ViewTreeObserver
import com.pelnetec.talnenia.ui.reader.readium.PostDrawListener
import androidx.fragment.app.FragmentActivity
import app.dispatch4.DispatchFunction
import app.download2.BookItemViewHolder
import app.download2.removeFromPurchasedShelf
import app.entity.BookInfo
import app.entity.DownloadTask
import com.pelnetec.talnenia.tools.download.DrmLicenseDownloader
import app.sync3.FileDownloadRepository
import app.vault.UserScope
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

/**
 * 多个无参回调合并在同一个类里，由 [variant] 决定执行哪一段逻辑，
 * 捕获的四个值按构造参数顺序存放在 [first]..[fourth]。
 */
class DrmActionTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val variant: Int
) : () -> Any? {

    /**
     * Variant 2, the check that a reused v2 package is still the file's artifact: the account goes into first,
     * the downloader into second, the task into third and the package into fourth.
     */
    constructor(downloader: DrmLicenseDownloader, book: DownloadTask, account: UserResourceRef, artifact: BookPackage) :
        this(account, downloader, book, artifact, 2)

    /**
     * Needed for the cast to Ref.ObjectRef<Runnable?> in variant 3, because the generic argument
     * cannot be checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (variant) {
            0 -> {
                var account = first as UserResourceRef?
                val index = second as TrialGate
                val session = third as FileDownloadRepository
                val scope = fourth as UserScope
                if (account == null) {
                    // When no account was captured, a ticket of kind "full" is requested from the
                    // TrialGate. If that also gives null, the branch returns null.
                    account = index.createTicket("", "full", "", null)
                }
                // A runner is built only when the ticket's userId equals the repository's
                // ownerUserId. Any other user yields null.
                if (account != null && account.userId == session.ownerUserId) {
                    val result = Ref.ObjectRef<EpochBlockingRunner?>()
                    // Copying into a val gives the lambda a non-null value to capture. The
                    // reassigned var account could not be smart-cast inside it.
                    val ticket: UserResourceRef = account
                    // The result stays null unless runIfTicketValid runs the block.
                    // scope::isCurrent is passed as a bound reference, so the runner can query the
                    // scope each time instead of getting a fixed value.
                    index.runIfTicketValid(ticket) { result.element = EpochBlockingRunner(session, ticket, index, scope::isCurrent) }
                    result.element
                } else {
                    null
                }
            }
            2 -> {
                val downloader = second as DrmLicenseDownloader
                val book = third as DownloadTask
                val account = first as UserResourceRef
                val kept = fourth as BookPackage
                // The artifact kept for the file is looked up again; one of another name means it was replaced
                // meanwhile, so the call cancels instead of handing over a stale artifact.
                if (downloader.session.drmCipher.invoke(book, account.userId, account.version) != kept.fileName) {
                    throw CancellationException("DRM 制品已更换")
                }
                // Reached only when the looked-up file name equals the kept package's name.
                Unit
            }
            3 -> {
                val pendingFrame = first as Ref.ObjectRef<Runnable?>
                val targetView = second as View
                val observer = third as ViewTreeObserver
                val listener = fourth as PostDrawListener
                // The queued runnable is removed from the view and the slot is cleared, so a
                // second invoke has no callback to cancel.
                val runnable = pendingFrame.element
                if (runnable != null) {
                    targetView.removeCallbacks(runnable)
                }
                pendingFrame.element = null
                // ViewTreeObserver throws IllegalStateException when used after it stops being
                // alive, so the listener is removed only while it is still alive.
                if (observer.isAlive) {
                    observer.removeOnDrawListener(listener)
                }
                Unit
            }
            10 -> {
                val shouldAdd = first as DispatchFunction
                val adapter = second as BookItemViewHolder
                val activity = third as FragmentActivity
                val book = fourth as BookInfo
                // The result of shouldAdd(true) must be a Boolean, or the cast throws. The same
                // function is also handed to launchWithLifecycle.
                if (shouldAdd.invoke(true) as Boolean) {
                    adapter.launchWithLifecycle(
                        activity,
                        com.pelnetec.talnenia.R.string.trial_removed_from_shelf,
                        shouldAdd
                    ) { removeFromPurchasedShelf(book) }
                }
                Unit
            }
            else -> throw IllegalArgumentException("DrmActionTask kind $variant")
        }
    }
}
