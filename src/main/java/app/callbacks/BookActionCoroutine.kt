package app.callbacks

import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import app.event.FavoriteChangedEvent
import org.greenrobot.eventbus.EventBus
import ui.toast.ToastUtils
import app.tts4.SdkInitializer

/**
 * A suspending action selected by the tag. The captured value is its
 * receiver and the flag its boolean argument.
 */
class BookActionCoroutine(
    val captured: Any,
    val flag: Boolean,
    val tag: Int,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {

    /**
     * This constructor always selects tag 2, the favorite branch.
     */
    constructor(flag: Boolean, activity: BookDetailActivity) : this(activity, flag, 2)

    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        when (tag) {
            1 -> {
                val activity = captured as ReadiumReaderActivity
                activity.applyToggle(flag)
            }
            else -> {
                val activity = captured as BookDetailActivity
                // flag false adds the favorite through a remote request; true removes it.
                val api = SdkInitializer.requireSdk().api
                val productId = activity.detailEntity.productId
                if (!flag) {
                    api.addFavoriteBook(productId)
                    ToastUtils.show(activity.getString(R.string.add_favorite))
                } else {
                    api.removeFavoriteBook(productId)
                    ToastUtils.show(activity.getString(R.string.remove_favorite))
                }
                // The event and the detail refresh run after both the add and the remove path.
                EventBus.getDefault().post(FavoriteChangedEvent())
                activity.loadDetail(null)
            }
        }
    }
}
