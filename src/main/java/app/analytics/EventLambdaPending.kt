package app.analytics

import android.webkit.WebView
import app.text.TapEvent
import com.pelnetec.talnenia.ui.reader.readium.IndexedListAccessor
import com.pelnetec.talnenia.ui.reader.readium.ReaderLambda
import app.store.EditionWarningContent
import app.store.LambdaDispatcher
import app.constants.ContentType
import app.constants.UploadStatus
import account.store.UserDbHelper
import s3.Density
import kotlin.jvm.internal.Ref
import com.pelnetec.talnenia.ui.reader.readium.FixedPageHost
import com.pelnetec.talnenia.ui.reader.readium.SelectionViewportCallback

/**
 * Roles of EventLambda that nothing in the app builds (no constructor call with kind 2, 3, 5 or the
 * else branch, and no caller of the kind-5 constructor; callers use 4, 6, 8 and 9); moved out
 * unchanged. Kind 2 needs the fixed-layout navigator (FixedPageHost), which nothing in the app
 * builds and which needs Readium internals and classes that exist nowhere. Kind 3 and the else
 * branch are Compose lazy-list and pointer-input internals (j0, o1, s3); kind 5 needs SQLDelight
 * driver internals under obfuscated names (yk.c_2, the dao's d.i and M0) that exist nowhere.
 */
private class EventLambdaPending(
    val value: Long,
    val target: Any?,
    val context: Any?,
    val kind: Int,
) {
    /**
     * Kind 5: value is the local revision that was uploaded.
     */
    constructor(dao: UserDbHelper, resourceId: String, localRevision: Long) : this(
        localRevision,
        dao,
        resourceId,
        5,
    )

    fun invoke(p1: Any?): Any {
        return when (kind) {
            2 -> {
                val webView = target as WebView
                val host = context as FixedPageHost
                val resume = p1 as (Any?) -> Unit
                // value is the request id; the callback runs once content up to this point is
                // drawn.
                webView.postVisualStateCallback(
                    value,
                    SelectionViewportCallback(webView, host, resume),
                )
                Unit
            }
            3 -> {
                val relatedProducts = target as List<Any?>
                val dimens = context as Density
                val scope = p1 as j0.n_2
                (scope as j0.h_2).n(
                    relatedProducts.size,
                    ReaderLambda(
                        7,
                        LambdaDispatcher(3),
                        relatedProducts,
                    ),
                    IndexedListAccessor(2, relatedProducts),
                    o1.j_2(
                        EditionWarningContent(
                            relatedProducts,
                            value,
                            dimens,
                        ),
                        802480018,
                        true,
                    ),
                )
                Unit
            }
            5 -> {
                val dao = target as UserDbHelper
                val resourceId = context as String
                val transaction = p1 as yk.c_2
                val payload = dao.dao
                // Marks the upload successful only if stored progress still has the uploaded
                // revision; a newer local edit leaves it pending and returns false.
                if (payload.observeResource(resourceId).d()
                        ?.takeIf { it.localRevision == value } == null
                ) {
                    return false
                }
                val uploadStatus = UploadStatus.SUCCESS.value
                payload.d.i(
                    -1354702386,
                    "UPDATE BookProgress\nSET uploadStatus = ?\nWHERE resourceId = ?",
                    StatementBinder(uploadStatus, resourceId, 4),
                )
                payload.M0(-1354702386, app.userdata.TableNotifier(payload, 2))
                // The retry entry for this revision is cleared after the status update.
                payload.deleteSyncUploadRetry(
                    contentType = ContentType.BookProgress.value,
                    uploadToken = value,
                    resourceId = resourceId,
                )
                true
            }
            else -> {
                val ended = target as Ref.BooleanRef
                val callback = context as (TapEvent) -> Unit
                val event = p1 as s3.g_2
                // Once ended is set, later events are dropped and the callback is not called.
                if (ended.element) {
                    return Unit
                }
                val position = s3.g_2.c(event.a, value)
                callback(TapEvent(position))
                Unit
            }
        }
    }
}
