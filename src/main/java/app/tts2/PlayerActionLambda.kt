/*
 * Runs one of many small actions, chosen by `selector`, on the value passed to `invoke`, using the
 * captured `argument` string as its input. Each selector casts that value to its own expected
 * type, so callers must pair a selector with the matching value or the cast throws
 * ClassCastException. Most branches return Unit after a side effect. Selectors 6, 7 and 17 return
 * Booleans, 10 returns a list or null, 16 returns a new `InputState`, and 8 and 20 return built
 * objects.
 */
package app.tts2

import android.widget.ImageView
import catalog.CatalogItem
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import db.ShelfItemQueriesLambda
import db.ShelfItemSearchQuery
import db.ShelfItemVisitBinder
import entity.ShelfItemRow
import form.InputState
import image.ImageLoader
import local.InputRules
import local.LocalStore
import org.json.JSONObject
import sdk.SdkManager
import shelf.ShelfRepository
import shelf.ShelfRepositoryLambda
import status.ItemStatus
import status.ResourceStatus
import status.TaskStatus
import app.constants.UploadStatus
import time.TimeUtils
import java.util.ArrayList

// Shared body of several single-argument callbacks; [selector] picks the behaviour.
class PlayerActionLambda(
    val argument: String?,
    val selector: Int,
) : kotlin.Function1<Any?, Any?> {

    /**
     * The `owner` parameter is dropped; only `argument` and `selector` are kept.
     */
    constructor(owner: Any?, argument: String?, selector: Int) : this(argument, selector)

    override fun invoke(p1: Any?): Any? {
        when (selector) {
            // Selectors 0 to 4 all make the same call with the same arguments.
            0, 1 -> {
                c3.y_2.f(p1 as c3.b0_2, argument)
                return Unit
            }
            2 -> {
                c3.y_2.f(p1 as c3.b0_2, argument)
                return Unit
            }
            3 -> {
                c3.y_2.f(p1 as c3.b0_2, argument)
                return Unit
            }
            4 -> {
                c3.y_2.f(p1 as c3.b0_2, argument)
                return Unit
            }
            5 -> {
                val it = p1 as ImageView
                ImageLoader.load(it, argument)
                return Unit
            }
            6 -> {
                val resourceId = p1 as String
                BookDetailActivity.DEFAULT_MODE
                // `runCatching` turns any failure of either SDK lookup into null, so a client
                // error makes the predicate false instead of throwing.
                val shelfItem = runCatching { SdkManager.getClient().resourceApi.getResourceStatus(resourceId) }.getOrNull()
                val uploadStatus = shelfItem?.status
                val item = runCatching { SdkManager.getClient().resourceApi.getResourceOwner(resourceId) }.getOrNull()
                val currentUser = item?.ownerId
                val targetStatus = ResourceStatus.Valid.value
                // This is true only when the status is known and equals Valid, `argument` is
                // non-empty, and the owner id equals `argument`. For example, status Valid with
                // owner "u1" and argument "u1" gives true, and an empty argument gives false.
                return !(uploadStatus == null || uploadStatus != targetStatus || argument.isNullOrEmpty() || currentUser != argument)
            }
            7 -> return (p1 as CatalogItem).id == argument
            8 -> {
                p1 as i00.h0_2
                val drm = l00.f_2()
                argument!! + " DRM scheme is not supported."
                return drm
            }
            9 -> {
                val shelf = p1 as LocalStore
                shelf.setStatus(argument, TaskStatus.WAIT)
                return Unit
            }
            10 -> {
                val repo = p1 as ShelfRepository?
                var result: ArrayList<String>? = null
                if (repo != null) {
                    val list = ArrayList<String>()
                    result = list
                    if (!argument.isNullOrEmpty()) {
                        repo.ensureOpen()
                        val queries = repo.queries
                        val status = ResourceStatus.Valid.value
                        val mapper = v00.k_2(29)
                        @Suppress("UNCHECKED_CAST")
                        val rows = ShelfItemSearchQuery(queries, argument, status, v00.k_2(22, mapper)).b() as ArrayList<ShelfItemRow>
                        if (!rows.isEmpty()) {
                            for (row in rows) {
                                // A row with no resourceId still adds an entry, an empty string,
                                // so the list has one entry per row.
                                list.add(row.resourceId ?: "")
                            }
                        }
                    }
                }
                return result
            }
            11 -> {
                val repo = p1 as ShelfRepository?
                if (!argument.isNullOrEmpty() && repo != null) {
                    // Selectors 11, 13 and 14 differ only in the status they write: NORMAL,
                    // RECYCLED or DELETED. Selector 14 uses `argument!!`, so a null argument
                    // throws NullPointerException before the repository check, while 11 and 13
                    // just skip.
                    repo.updateStatus(ItemStatus.NORMAL.value, argument)
                }
                return Unit
            }
            12 -> {
                val repo = p1 as ShelfRepository?
                if (repo != null) {
                    TimeUtils.timeZone
                    val now = System.currentTimeMillis()
                    val resourceId = argument!!
                    val queries = repo.queries
                    val status = UploadStatus.UNDONE.value
                    // The binder gets the time, the UNDONE status and the id in the same order as
                    // the three placeholders.
                    queries.driver.i(
                        328986452,
                        "UPDATE ShelfItem\nSET lastVisitTime = ?, uploadStatus = ?\nWHERE resourceId = ?",
                        ShelfItemVisitBinder(now, status, resourceId),
                    )
                    // This call passes the same numeric identifier as the UPDATE above.
                    queries.M0(328986452, ShelfItemQueriesLambda(queries, 22))
                }
                return Unit
            }
            13 -> {
                val repo = p1 as ShelfRepository?
                if (!argument.isNullOrEmpty() && repo != null) {
                    repo.updateStatus(ItemStatus.RECYCLED.value, argument)
                }
                return Unit
            }
            14 -> {
                val repo = p1 as ShelfRepository?
                if (argument!!.isNotEmpty() && repo != null) {
                    repo.updateStatus(ItemStatus.DELETED.value, argument)
                }
                return Unit
            }
            15 -> {
                val repo = p1 as ShelfRepository?
                if (argument!!.isNotEmpty() && repo != null) {
                    val status = ItemStatus.DELETED.value
                    if (argument.length != 0) {
                        // This runs a repository lambda (selector 1) with the DELETED status and
                        // the id. It is reached only for a non-null repository and a non-empty
                        // argument.
                        lg.b_2.A(repo.queries, ShelfRepositoryLambda(repo, status, argument, 1))
                    }
                }
                return Unit
            }
            16 -> {
                val state = p1 as InputState
                InputRules.rules
                // A new state is returned with the text derived from `argument` and any error
                // cleared. A null argument throws.
                return state.copy(text = jw.r.R0(40, argument!!), error = null)
            }
            17 -> return (p1 as String) == argument
            18 -> {
                val shelf = p1 as LocalStore
                shelf.dao.update(argument)
                return Unit
            }
            // Every listed selector, and any unlisted one through `else`, binds `argument` to
            // parameter 1 of the statement.
            19, 21, 22, 23, 24, 25, 26, 27, 28 -> {
                val stmt = p1 as zk.j_2
                stmt.g(1, argument)
                return Unit
            }
            20 -> {
                p1 as ByteArray
                // The byte array is only cast, never read. Malformed JSON in `argument` makes
                // `JSONObject` throw JSONException.
                return JSONObject(argument)
            }
            else -> {
                val stmt = p1 as zk.j_2
                stmt.g(1, argument)
                return Unit
            }
        }
    }
}
