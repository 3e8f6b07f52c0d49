/*
 * Runs one of seven callbacks chosen by mode, each reading the three untyped captured values and
 * the flag through its own casts. Modes 0 and 4 draw, modes 1 and 3 fill a mutable map of event
 * fields, and mode 2 builds a SheetState. Mode 5 collects pending upload revisions into a
 * SyncMutationIntent, and the last branch handles progress upload acknowledgements. Callers must
 * pair a mode with values of the types that branch casts to, or invoke fails with a
 * ClassCastException. The five-argument constructor that ends in a TaskHandler always sets mode 1.
 */
package app.callbacks

import app.analytics.ProgressAckTransaction
import app.analytics.RestoreAction
import app.constants.ContentType
import app.constants.UploadStatus
import app.coroutine.IdRecordFactory
import app.cysatia.ResourceLogFormatter
import app.lazylist.Holder
import app.library.PendingCloudSyncRevisions
import app.library.PendingProgressRevisions
import app.logging.EventLogger
import app.player.PlayerState
import app.reporting.TaskHandler
import app.render.BrushSpec
import app.render.CanvasStyle
import app.shelf.entity.HighlightData
import app.state.CommonUtils
import app.sync3.SyncMutationIntent
import app.sync3.SystemError
import app.ui.SheetState
import app.ui.SheetValue2
import app.userdata.CursorMapper
import app.userdata.ShelfQuery
import app.userdata.UserDataQuery
import app.util11.AnimationSpecs
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.TtsResumeSentencePosition
import account.store.UserDbHelper
import dbutil.Transactions
import drawing.DrawScopeHelpers
import graphics.Canvas2
import node.RenderScope
import query.TransactionScope
import snapshot.SnapshotState
import units.Density

/**
 * The captured values have no fixed types, so a value of the wrong type surfaces only when invoke
 * runs, not at construction.
 */
class ReaderActionLambda(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val flag: Boolean,
    @JvmField val mode: Int,
) : Function1<Any?, Any?> {

    /**
     * Stores the same fields as the primary constructor, taking the flag as the second argument
     * instead of the fourth.
     */
    constructor(
        first: Any?,
        flag: Boolean,
        second: Any?,
        third: Any?,
        mode: Int,
    ) : this(first, second, third, flag, mode)

    // The last parameter is accepted but not used.
    constructor(
        uploadMessage: RestoreAction?,
        captureUriNotification: String?,
        notifyDataChanged: CommonUtils?,
        fn2: Boolean,
        refreshUriNotification: TaskHandler?,
    ) : this(uploadMessage, captureUriNotification, notifyDataChanged, fn2, 1)

    /**
     * Modes 0 to 5 have their own branches, and any other mode value falls through to the final
     * branch.
     */
    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> {
                val fn = first
                val markRevision = second as CanvasStyle
                val resetRevision = third as BrushSpec
                val scope = p1
                scope as RenderScope
                // The content is drawn before any overlay, so the overlay ends up on top of it.
                scope.drawContent()
                val contentDrawScope = scope.drawScope
                // The first value is called as a zero-argument function on every invocation, and
                // the overlay is drawn only when it returns true.
                if ((fn as () -> Any?)() as Boolean) {
                    if (flag) {
                        val b = contentDrawScope.centerOffset()
                        val drawContext = contentDrawScope.drawContext
                        val intrinsicsSize = drawContext.currentSize()
                        // Save the canvas, transform and draw, then restore canvas and size.
                        drawContext.canvas().save()
                        try {
                            (drawContext.transform as TaskHandler).applyStatusBarColor(-1.0f, 1.0f, b)
                            contentDrawScope.draw(markRevision, resetRevision)
                        } finally {
                            // Runs even if drawing throws, so the saved canvas state and size are
                            // always put back for later drawing.
                            DrawScopeHelpers.restoreCanvas(drawContext, intrinsicsSize)
                        }
                    } else {
                        contentDrawScope.draw(markRevision, resetRevision)
                    }
                }
                return Unit
            }
            1 -> {
                val fn = first as RestoreAction?
                val markRevision = second as String?
                val resetRevision = third as CommonUtils?
                val scope = p1
                scope as MutableMap<String, Any?>
                if (fn != null) {
                    // The trigger key is written only when a trigger exists, while e_result below
                    // is written even when it is null.
                    scope["e_trigger"] = fn.id
                }
                scope["e_result"] = markRevision
                if (resetRevision != null) {
                    scope["e_reason"] = TaskHandler.resultToString(resetRevision)
                }
                // Only the SystemError subtype adds an errno field, on top of the reason already
                // written.
                if (resetRevision is SystemError) {
                    scope["n_errno"] = resetRevision.errno
                }
                // When flag is set, a null result throws IllegalArgumentException, and the map
                // keeps the fields written before the throw.
                if (flag) {
                    scope["e_error"] = TaskHandler.resultToString(
                        resetRevision ?: throw IllegalArgumentException("Required value was null.")
                    )
                }
                return Unit
            }
            2 -> {
                val fn = first as Density
                val markRevision = second as (SheetValue2) -> Boolean
                val resetRevision = third as AnimationSpecs
                val scope = p1 as SheetValue2
                // A new SheetState is built on every call, with the argument as its value and the
                // flag passed through unchanged.
                return SheetState(scope, fn, markRevision, resetRevision, flag)
            }
            3 -> {
                val activity = first as ReadiumReaderActivity
                val markRevision = second as TtsResumeSentencePosition
                val resetRevision = third as PlayerState
                val scope = p1
                scope as MutableMap<String, Any?>
                // A missing pause position is reported as -1 for both chapter and offset, with
                // b_had_pause_position false.
                val pausePosition = activity.pausePosition
                val crossPageRestore = activity.crossPageRestore
                scope.putAll(
                    mapOf<String, Any?>(
                        "b_had_pause_position" to (pausePosition != null),
                        "n_pause_chapter" to (pausePosition?.chapter ?: -1),
                        "n_pause_offset" to (pausePosition?.offset ?: -1),
                        "n_chapter" to (markRevision.chapter),
                        "n_offset" to (markRevision.offset),
                        "b_location_changed" to (pausePosition != markRevision),
                        "b_cross_page_restore" to crossPageRestore,
                        "e_state" to resetRevision.name.lowercase(),
                        "e_action" to if (flag) "follow" else "highlight_only",
                    )
                )
                return Unit
            }
            4 -> {
                val fn = first as SnapshotState
                val markRevision = second as ArrayList<Holder>
                val resetRevision = third as List<Holder>
                val scope = p1
                scope as Canvas2
                // The flag stays true if a dispatch throws, because no finally block clears it.
                scope.inProgress = true
                val size = markRevision.size
                for (i in 0 until size) {
                    // The first list is dispatched entirely before the second one, and both get
                    // the same canvas and flag.
                    markRevision[i].dispatch(scope, flag)
                }
                val size2 = resetRevision.size
                for (j in 0 until size2) {
                    resetRevision[j].dispatch(scope, flag)
                }
                scope.inProgress = false
                fn.value
                return Unit
            }
            5 -> {
                val fn = first as List<ContentType>
                val dbHelper = second as UserDbHelper
                val dao = dbHelper.dao
                val scope = p1
                scope as TransactionScope
                // Keys are (type value, resourceId) pairs in insertion order, and a repeated pair
                // keeps the revision put last.
                val pendingRevisions = LinkedHashMap<Pair<String, String>, Any?>()
                for (contentType in fn) {
                    // Book progress rows come from the shelf query, while every other content type
                    // uses the user-data query filtered by its type value.
                    if (contentType == ContentType.BookProgress) {
                        val status = UploadStatus.UNDONE.value
                        val idFactory = IdRecordFactory(11)
                        for (row in ShelfQuery(dao, status, CursorMapper(2, idFactory), 0.toByte()).executeAsList() as ArrayList<PendingProgressRevisions>) {
                            val dataType = contentType.value
                            val resourceId = row.resourceId
                            pendingRevisions.put(
                                Pair(dataType, resourceId), row.revision
                            )
                        }
                        // Skips the generic query below, so progress rows are never read twice.
                        continue
                    }
                    val dataType = contentType.value
                    val statusValue = UploadStatus.UNDONE.value
                    val idFactory = IdRecordFactory(10)
                    for (row in UserDataQuery(dao, dataType, statusValue, CursorMapper(8, idFactory), Character.MIN_VALUE).executeAsList() as ArrayList<PendingCloudSyncRevisions>) {
                        val pairType = contentType.value
                        val pairId = row.resourceId
                        pendingRevisions.put(Pair(pairType, pairId), row.revision)
                    }
                }
                // The flag controls both archive and shelf lookups, and without it the intent gets
                // two empty maps.
                val progressMap: Map<String, Any?> = if (flag) {
                        // If two archives share a resourceId, associateBy keeps the last one.
                        dbHelper.listUndoneArchives().associateBy(
                            { item -> item.resourceId },
                            { item -> CommonUtils.listOfElements(item.title, item.status, item.endTime) },
                        )
                    } else {
                        emptyMap()
                    }
                val shelfMap: Map<String, Any?> = if (flag) {
                        dbHelper.listUndoneShelfItems().associateBy(
                            { item -> item.resourceId },
                            { item -> CommonUtils.listOfElements(item.clientArchiveId, item.dataStatus, item.lastVisitTime) },
                        )
                    } else {
                        emptyMap()
                    }
                // The third captured value is passed to the intent without any cast.
                return SyncMutationIntent(third, progressMap, shelfMap, pendingRevisions)
            }
            else -> {
                val progressKey = first as LinkedHashMap<String, Number>
                val newData = second as LinkedHashMap<String, HighlightData>
                val dbHelper = third as UserDbHelper
                val scope = p1
                scope as TransactionScope
                // Entries are processed in the insertion order of the LinkedHashMap.
                for ((key, value) in progressKey) {
                    val longValue = value.toLong()
                    // Without the flag no result is looked up, so every entry has a null code and
                    // none is acknowledged.
                    val result = if (flag) newData[key] else null
                    val code = result?.code
                    // Only code 0 runs the acknowledgement transaction, and its Boolean result
                    // becomes markedSuccess; any other code leaves it false.
                    val markedSuccess = if (code != null && code == 0) {
                            Transactions.runInTransaction(dbHelper.dao, ProgressAckTransaction(dbHelper, key, longValue)) as Boolean
                        } else {
                            false
                        }
                    // Unless the upload was confirmed with code 0, its result is recorded.
                    if (code == null || code != 0) {
                        // The timestamp is wall-clock milliseconds. For example, code 5 is
                        // recorded with 5, and a missing result is recorded with null.
                        dbHelper.recordUploadResult(
                            ContentType.BookProgress.value, key, longValue, code, System.currentTimeMillis()
                        )
                    }
                    // One log line is written per entry whatever the outcome. For example, code 0
                    // with a successful transaction logs code=0 markedSuccess=true and the
                    // formatted key under the tag SyncBl.
                    EventLogger.log(
                        "[SYNC] \u8fdb\u5ea6\u4e0a\u4f20\u786e\u8ba4 code=" + code + " markedSuccess=" + markedSuccess +
                            " event=progress.ack resourceId=" + ResourceLogFormatter.format(key) + " localRevision=" + longValue,
                        "SyncBl",
                    )
                }
                return Unit
            }
        }
    }
}
