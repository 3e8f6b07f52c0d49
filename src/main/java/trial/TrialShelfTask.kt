package trial

import app.event.Flag
import app.store.PackageShelfAdder
import app.store.ShelfSession
import app.store.ShelfStatus
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.store.ProductDetailEntity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import org.greenrobot.eventbus.EventBus
import ui.toast.ToastUtils
import v9.Logger2

/**
 * The detail screen's shelf request for [item] (launched by SwitchTask kinds 15 and 18): kind 0
 * adds the books [resourceIds] to the user's shelf, any other kind removes them. [session] is the
 * pending request that [controller]'s store opened for the product; it is closed when the task
 * ends. [itemType] ("book" or "package") and [startedAt] (elapsedRealtime) go to the log.
 * [continuation] is unused.
 */
class TrialShelfTask(
    private val session: ShelfSession,
    private val controller: PackageShelfAdder,
    private val item: ProductDetailEntity,
    private val resourceIds: List<String>,
    private val itemType: String,
    private val startedAt: Long,
    private val continuation: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val adding = kind == 0
        val action = if (adding) "add" else "remove"
        var done = false
        try {
            // The form field takes several resource ids at once, comma-separated.
            val ids = resourceIds.joinToString(",")
            val shelf = SdkInitializer.requireSdk().shelf
            if (adding) shelf.addBook(ids) else shelf.removeBook(ids)
            done = true
            ToastUtils.showShortToast(if (adding) R.string.trial_added_to_shelf else R.string.trial_removed_from_shelf)
            Logger2.log("PackageShelfAdder", "[package.shelf] action=$action kind=$itemType step=done product=${item.productId}")
        } catch (e: CancellationException) {
            controller.logCancellation(action, itemType, e, startedAt)
            throw e
        } catch (e: Exception) {
            Logger2.log("PackageShelfAdder", "[package.shelf] action=$action kind=$itemType step=failed product=${item.productId}")
            // The button already shows the requested state; put the previous one back.
            session.listener(if (adding) ShelfStatus.NOT_IN_SHELF else ShelfStatus.IN_SHELF)
            ErrorReporter2.reportError(e)
        } finally {
            session.unregister()
        }
        if (done) EventBus.getDefault().post(Flag(true))
    }
}
