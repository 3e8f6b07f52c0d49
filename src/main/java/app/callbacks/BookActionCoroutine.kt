package app.callbacks

import app.callbacks.x1_2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import events.FavoriteChanged
import network.ErrorReporter2
import org.greenrobot.eventbus.EventBus
import app.network2.FavoriteToggle
import app.network2.RemoteFetchCoroutine
import app.image.SdkConfig
import sync.SyncRegistry
import ui.toast.ToastUtils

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
            0 -> {
                val manager = captured as x1_2
                var selectedText: f3.h_2? = null
                if (!f3.s0_2.c(manager.n().b)) {
                    selectedText = bc.a_2.n(manager.n())
                    // With flag set, the value is replaced with one built from end, end, and q is
                    // reset to None before the copy.
                    if (flag) {
                        val end = f3.s0_2.e(manager.n().b)
                        val value = x1_2.e(manager.n().a, f3.j0_2.b(end, end))
                        manager.c.invoke(value)
                        manager.q(p0.f0_2.None)
                    }
                }
                // selectedText stays null when the first check fails, and then nothing is copied.
                if (selectedText == null) return
                val clipboard = manager.h
                if (clipboard != null) {
                    (clipboard as v2.h_2).a(g0.c_2.a(selectedText))
                }
            }
            1 -> {
                val activity = captured as ReadiumReaderActivity
                activity.applyToggle(flag)
            }
            else -> {
                val activity = captured as BookDetailActivity
                // flag false adds the favorite through a remote request; true removes it through
                // favorites.removeFavorite.
                if (!flag) {
                    val favorites = SyncRegistry.client().favorites
                    val productId = activity.detailEntity.productId
                    val remote = favorites.remote
                    val sdkConfig = remote.client as SdkConfig
                    // checkReady runs before the request parameters are built.
                    sdkConfig.checkReady()
                    val builder = cs.e0_2(2)
                    builder.r0("productId", productId.toString())
                    val parameters = builder.W0()
                    ErrorReporter2.execute(
                        sdkConfig, FavoriteToggle(null, remote, parameters, 0),
                        RemoteFetchCoroutine(sdkConfig, null, 12),
                    )
                    ToastUtils.show(activity.getString(R.string.add_favorite))
                } else {
                    val favorites = SyncRegistry.client().favorites
                    val productId = activity.detailEntity.productId
                    favorites.removeFavorite(productId)
                    ToastUtils.show(activity.getString(R.string.remove_favorite))
                }
                // The event and the detail refresh run after both the add and the remove path.
                EventBus.getDefault().post(FavoriteChanged())
                activity.refreshDetail(null)
            }
        }
    }
}
