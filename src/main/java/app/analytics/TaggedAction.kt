/*
 * Bundles one Long key and four untyped captured values into one callable whose kind decides what
 * invoke does with its argument. Some branches fill analytics property maps, using the key as an
 * id or as a start time. One forwards a callback only while its controller is still on the same
 * generation. Two run database writes against a transaction scope, and the last decides whether a
 * resource id is old and unused enough to qualify. Captured values are cast per branch, so the
 * constructor argument order must match the kind being built.
 */
package app.analytics

import app.network2.ResourceDetail
import android.os.SystemClock
import app.constants.DownloadState
import app.entity.DownloadTask
import app.library.FileDownload
import com.pelnetec.talnenia.network.SyncResourceDetailResponse
import app.store.bindings.ResourceKeyRowBinder
import app.sync3.RepairBatch
import app.sync3.ShelfSyncClient
import app.userdata.CursorMapper
import app.userdata.FileDownloadUpdateBinder
import app.userdata.FileEntityFactory
import app.userdata.TableListSupplier as ListSupplier
import app.userdata.TableListSupplier
import app.userdata.UserDataQuery2
import com.pelnetec.talnenia.ui.reader.readium.WebViewSnapshotController
import account.store.ResourceSyncTask
import account.store.UserDbHelper
import direction.Locator
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import query.TransactionScope

/**
 * The primary constructor is private, so instances come only from the three constructors below,
 * which just reorder their arguments.
 */
class TaggedAction private constructor(
    @JvmField val key: Long,
    @JvmField val payload: Any?,
    @JvmField val secondary: Any?,
    @JvmField val tertiary: Any?,
    @JvmField val extra: Any?,
    @JvmField val kind: Int
) : (Any?) -> Any? {

    /**
     * Takes enum secondary and tertiary values and an optional Int extra, and stores them
     * unchanged as Any.
     */
    constructor(key: Long, payload: Any?, secondary: Enum<*>?, tertiary: Enum<*>?, extra: Int?, kind: Int) :
        this(key, payload, secondary as Any?, tertiary as Any?, extra as Any?, kind)

    /**
     * The two Any-typed overloads differ only in where the Long key sits among the arguments.
     */
    constructor(payload: Any?, secondary: Any?, tertiary: Any?, key: Long, extra: Any?, kind: Int) :
        this(key, payload, secondary, tertiary, extra, kind)

    constructor(payload: Any?, secondary: Any?, tertiary: Any?, extra: Any?, key: Long, kind: Int) :
        this(key, payload, secondary, tertiary, extra, kind)

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val node = secondary as ActivityAction
                val pageEvent = tertiary as PageEvent
                val objectId = payload as Long?
                val selectedCount = extra as Int?
                val props = p1 as MutableMap<String, Any>
                // target_id and n_selected_count are added only when their captured values are
                // non-null, so the map has no entry for them otherwise.
                props["activity_id"] = key.toString()
                if (objectId != null) {
                    props["target_id"] = objectId.toString()
                }
                props["e_action"] = node.getId()
                props["e_result"] = pageEvent.getId()
                if (selectedCount != null) {
                    props["n_selected_count"] = selectedCount
                }
                return Unit
            }
            1 -> {
                val productId = payload as String?
                val entryType = secondary as DetailSection
                val result = tertiary as NavigationState
                val itemCount = extra as Int?
                val map = p1 as MutableMap<String, Any>
                map["product_id"] = key.toString()
                // Unlike objectId in kind 0, an empty product id is skipped as well as a null one.
                if (!productId.isNullOrEmpty()) {
                    map["target_id"] = productId
                }
                map["e_entry"] = entryType.getId()
                map["e_result"] = result.getId()
                if (itemCount != null) {
                    map["n_item_count"] = itemCount
                }
                return Unit
            }
            2 -> {
                val hasFired = payload as Ref.BooleanRef
                val holder = secondary as WeakReference<WebViewSnapshotController>
                val loadMonitor = tertiary as Ref.ObjectRef<*>
                val continuation = extra as (Any?) -> Any?
                hasFired.element = true
                val controller = holder.get()
                val monitor = loadMonitor.element as (() -> Unit)?
                if (monitor != null && controller != null) {
                    // Detaches the monitor held in loadMonitor from the controller's cancellers.
                    // This is skipped when either the monitor or the weakly held controller is
                    // null.
                    controller.cancellers?.remove(monitor)
                }
                // The continuation runs only while the controller is alive and its generation
                // still equals the key captured at creation. After the generation moves on, the
                // result is dropped.
                if (controller != null && controller.generation == key) {
                    continuation.invoke(p1)
                }
                return Unit
            }
            3 -> {
                val previous = payload as Locator?
                val current = secondary as Locator?
                val settled = tertiary as Locator?
                val target = extra as Locator
                val map = p1 as MutableMap<String, Any?>
                // No previous locator gives "timeout", a previous locator equal to current gives
                // "already_at_target", and anything else gives "location_settled".
                map["e_outcome"] = when {
                    previous == null -> "timeout"
                    previous == current -> "already_at_target"
                    else -> "location_settled"
                }
                // These fields come from the settled locator and are null when it is null.
                // b_location_changed compares settled with current, not with previous.
                map["href"] = settled?.href?.toString()
                map["n_progression"] = settled?.locations?.progression
                map["b_target_href"] = settled?.href == target.href
                map["b_location_changed"] = settled != current
                // key must be a reading of the same clock. For example, a start of 10_000 and a
                // reading of 12_500 records 2_500 ms. This clock keeps counting through deep sleep
                // and ignores wall-clock changes.
                map["n_elapsed_ms"] = SystemClock.elapsedRealtime() - key
                return Unit
            }
            5 -> {
                val wrapper = payload as UserDbHelper
                val book = secondary as RepairBatch
                tertiary as ShelfSyncClient
                val snapshots = extra as List<SyncResourceDetailResponse>
                p1 as TransactionScope
                val userKey = book.entries
                val queries = wrapper.queries
                // Syncs the batch entries within this transaction scope before the shelf merge
                // below.
                ResourceSyncTask(userKey, wrapper, 2).invoke(p1)
                // Each entry becomes a ResourceDetail carrying its id, cover as imageUrl, trial
                // availability, percent and unavailable reason, TTS permission and trial TOC.
                ShelfSyncClient.mergeShelfStates(wrapper, userKey.map { ResourceDetail().apply { resourceId = it.resourceId; imageUrl = it.cover; trialAvailable = it.trialAvailable; trialPercent = it.trialPercent; trialUnavailableReason = it.trialUnavailableReason; allowTts = it.allowTts; trialTocList = it.trialToc } })
                val driver = queries.driver
                // Repair rows for this page cursor (the key) are deleted first, so a rerun of the
                // same page replaces its repairs instead of adding to them.
                driver.execute(
                    -873269174,
                    "DELETE FROM UpdatedResourceRepair WHERE pageCursor=?",
                    LongArgBinder(key, 16)
                )
                // Each write is followed by notifyQueries under the same identifier it was
                // executed with.
                queries.notifyQueries(-873269174, TableListSupplier(queries, 17))

                // Each repair's index selects its snapshot, so an index outside snapshots throws
                // IndexOutOfBoundsException. The row stores the cursor, the index, the snapshot's
                // event key and resource id, and the reason's name.
                book.repairs.forEach { repair ->
                    val item = snapshots[repair.index]
                    driver.execute(
                        1363506823,
                        "INSERT OR REPLACE INTO UpdatedResourceRepair(pageCursor, rowIndex, eventKey, resourceId, reason)\nVALUES (?, ?, ?, ?, ?)",
                        ResourceKeyRowBinder(key, repair.index.toLong(), item.eventKey, item.resourceId, repair.reason.name)
                    )
                    queries.notifyQueries(1363506823, TableListSupplier(queries, 11))
                }
                // The checkpoint table keeps a single row with id 1, written last with the batch's
                // lastSyncKey.
                driver.execute(
                    271163266,
                    "INSERT OR REPLACE INTO UpdatedResourceCheckpoint(id, lastSyncKey) VALUES (1, ?)",
                    LongArgBinder(book.lastSyncKey, 17)
                )
                queries.notifyQueries(271163266, TableListSupplier(queries, 22))
                return Unit
            }
            6 -> {
                val entity = payload as DownloadTask
                val book = (secondary as UserDbHelper).queries
                val sourceUrl = tertiary as String
                val fileDir = extra as String
                p1 as TransactionScope
                // The file id comes from the task's description. Without one, no stored row is
                // read and the result is false.
                val description = entity.description
                val current = if (description != null) {
                    UserDataQuery2(book, description, CursorMapper(4, FileEntityFactory(1)), '\u0000')
                        .executeAsOneOrNull() as FileDownload?
                } else {
                    null
                }
                // Writes only for a completed task whose stored row, wrapped as a DownloadTask,
                // has the same url, sourceUrl, fileName and state. Otherwise nothing is written
                // and false is returned.
                return if (entity.state == DownloadState.COMPLETE &&
                    current?.let { DownloadTask(it) }?.takeIf {
                        it.url == entity.url &&
                            it.sourceUrl == entity.sourceUrl &&
                            it.fileName == entity.fileName &&
                            it.state == entity.state
                    } != null
                ) {
                    val lastUpdated = System.currentTimeMillis()
                    // This cannot throw here, because reaching this branch needs a stored row, and
                    // that row is only read when description is non-null.
                    val fileId = requireNotNull(entity.description)
                    // The WHERE clause also requires fileDir and actualFileName to still equal the
                    // values just read, with IS matching NULL too, so a row changed in between is
                    // left alone. true is returned whether or not a row matched.
                    book.driver.execute(
                        -404947752,
                        "UPDATE FileDownload\nSET fileDir = ?, actualFileName = ?,\n    actualFileSize = ?, downloadSize = ?, fileSize = ?, lastUpdateTime = ?\nWHERE fileId = ? AND resourceId = ? AND downloadStatus = ?\n    AND fileDir IS ? AND actualFileName IS ?",
                        FileDownloadUpdateBinder(
                            key,
                            lastUpdated,
                            sourceUrl,
                            fileDir,
                            fileId,
                            entity.url,
                            DownloadState.COMPLETE.value,
                            current?.fileDir,
                            current?.actualFileName
                        )
                    )
                    book.notifyQueries(-404947752, ListSupplier(book, 16))
                    true
                } else {
                    false
                }
            }
            else -> {
                // p1 is a resource id. It qualifies only if it is non-blank, absent from the
                // purchased, shelf and active sets, and its checkpoint is at least 604_800_000 ms
                // older than key.
                val checkpoints = payload as Map<String, Long>
                val purchasedIds = secondary as Set<String>
                val shelfResourceIds = tertiary as Set<String>
                val activeResourceIds = extra as Set<String>
                val id = p1 as String
                // A missing, zero or negative checkpoint counts as 0. Example: with key
                // 1_000_000_000, a checkpoint of 300_000_000 leaves a gap of 700_000_000 and
                // passes, while 500_000_000 leaves 500_000_000 and fails.
                val recordedAt = checkpoints[id]?.takeIf { it > 0L } ?: 0L
                // Eligible once untouched for seven days (in milliseconds).
                return !id.isBlank() &&
                    id !in purchasedIds &&
                    id !in shelfResourceIds &&
                    id !in activeResourceIds &&
                    key - recordedAt >= 604_800_000L
            }
        }
    }
}
