/*
 * Builds reader callbacks chosen by an integer kind. They cover TTS pause and rate fields, reader
 * layout fields, placement of scrolled or cursor-following content during layout, pruning of stale
 * observation records, and writing a cloud sync row. The ratePct field changes meaning by kind:
 * speech rate, maximum scroll offset, content top padding, observation token, viewport size for
 * the scroller, or upload status. Arguments are held untyped and cast in invoke, so each kind must
 * be built with the types its branch expects.
 */
package app.analytics

import android.content.res.Configuration
import cloud.CloudSyncRecord
import collections.ObjectIntTable
import com.pelnetec.talnenia.ui.reader.readium.ChromeLayout
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.TtsStateSupplier
import composition.DerivedValue
import composition.ObservationHost
import composition.ObservationHostImpl
import composition.ObserverScope
import database.AffectedQueries
import app.userdata.StatementBinder
import device.DeviceInfo
import entities.CloudSyncEntry
import foundation.CursorGeometry
import foundation.CursorScrollNode
import foundation.LayoutResultHolder
import gestures.ScrollAxis
import app.constants.UploadStatus
import placement.LayoutPlacer
import placement.MeasuredContent
import presentation.ReaderLayout
import scopes.ScopeMaps
import scrolling.ScrollContainerNode
import sync.SyncRepository
import app.dispatch.TaggedHolder

class ReaderEventRecorder private constructor(
    private val kind: Int,
    private val source: Any?,
    private val extra: Any?,
    private val ratePct: Int,
) : (Any?) -> Any? {

    constructor(reason: PauseReason, holder: TaggedHolder, stateProvider: () -> Any?, ratePct: Int) :
        this(0, reason, stateProvider, ratePct)

    /**
     * The two general constructors differ only in parameter order, and both pass the kind through
     * unchanged.
     */
    constructor(source: Any?, ratePct: Int, extra: Any?, kind: Int) : this(kind, source, extra, ratePct)

    constructor(source: Any?, extra: Any?, ratePct: Int, kind: Int) : this(kind, source, extra, ratePct)

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val pauseReason = source as PauseReason
                val stateProvider = extra as () -> Any?
                val record = p1 as MutableMap<String, Any?>
                record["e_reason"] = pauseReason.id
                // TaggedHolder receives the supplier itself rather than a value already read from
                // it.
                TaggedHolder.putTtsEngine(record, stateProvider)
                record["n_rate_pct"] = ratePct
            }
            1 -> {
                val supplier = extra as TtsStateSupplier
                val record = p1 as MutableMap<String, Any?>
                TaggedHolder.putTtsEngine(record, supplier)
                record["n_rate_pct"] = ratePct
            }
            2 -> {
                val ownedOverlay = source as ScrollContainerNode
                val locatorPage = extra as MeasuredContent
                val tally = p1 as LayoutPlacer
                // Negative scroll offsets count as 0.
                val visiblePages = ownedOverlay.state.offset.intValue().coerceAtLeast(0)
                // The offset is capped at ratePct and then negated. With ratePct 100, an offset of
                // 250 places content at -100 and an offset of 40 places it at -40.
                val deltaPages = -visiblePages.coerceAtMost(ratePct)
                // Only the scrolling axis is shifted; the other coordinate stays 0.
                val xOffset = if (ownedOverlay.isVertical) 0 else deltaPages
                val yOffset = if (ownedOverlay.isVertical) deltaPages else 0
                // The motion-frame flag is set only around this one placement call and is reset
                // right after it.
                tally.motionFramePlacement = true
                LayoutPlacer.placeRelative(tally, locatorPage, xOffset, yOffset)
                tally.motionFramePlacement = false
            }
            3 -> {
                val activity = source as ReadiumReaderActivity
                val layout = extra as ChromeLayout
                val record = p1 as MutableMap<String, Any?>
                record["b_tablet"] = DeviceInfo.isTablet(activity)
                // The configuration is read at call time, so a rotation shows up in the next
                // event.
                record["b_landscape"] = activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                val presentation = activity.presentation
                // The layout is compared by identity against FIXED. A missing presentation gives
                // false here and "unknown" for e_layout.
                record["b_fixed_paper"] = presentation?.layout === ReaderLayout.FIXED
                record["e_layout"] = activity.presentation?.layout?.name ?: "unknown"
                record["b_scroll"] = activity.isScrollMode()
                record["b_show_title"] = layout.showTitle
                record["n_content_top_padding"] = ratePct
            }
            4 -> {
                val scope = source as ObserverScope
                val overlay = extra as ObjectIntTable
                val logger = p1 as ObservationHost
                // Pruning runs only when all three hold: the scope's token equals ratePct, the
                // table is the scope's own tracked-values table, and the host is an
                // ObservationHostImpl. Otherwise nothing happens.
                if (scope.token == ratePct && overlay == scope.trackedValues && logger is ObservationHostImpl) {
                    val metadata = overlay.metadata
                    // The last metadata word index is size minus 2, so a metadata array shorter
                    // than 2 words means no slots are visited.
                    val lastWord = metadata.size - 2
                    if (lastWord >= 0) {
                        var wordIndex = 0
                        while (true) {
                            var clearCandidates = metadata[wordIndex]
                            // Each metadata byte describes one slot; groups without any occupied slot are skipped.
                            if (((clearCandidates.inv() shl 7) and clearCandidates and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                // For earlier words the difference is negative, its inverse is
                                // non-negative and the count is 8. On the last word the difference
                                // is 0, its inverse is -1, the shifted sign bit gives 1 and so
                                // only 7 slots are read.
                                val slotCount = 8 - ((wordIndex - lastWord).inv() ushr 31)
                                for (slot in 0 until slotCount) {
                                    val character = (clearCandidates and 0xFF).toInt()
                                    // Only slot bytes below 128 are treated as holding an entry.
                                    if (character < 128) {
                                        // Each word covers eight slots, so word 2, slot 3 maps to
                                        // entry index 19.
                                        val messageIndex = (wordIndex shl 3) + slot
                                        val message = overlay.keys[messageIndex]
                                        // An entry whose recorded token differs from ratePct is
                                        // unlinked from the host and then removed from the table.
                                        val hasClearUpdate = overlay.values[messageIndex] != ratePct
                                        if (hasClearUpdate) {
                                            val observations = logger.observations
                                            ScopeMaps.removeValue(observations, message, scope)
                                            if (message is DerivedValue) {
                                                // The host's derived-value entry is dropped only
                                                // once no observation for that value remains.
                                                if (!observations.containsKey(message)) {
                                                    ScopeMaps.removeKey(logger.derivedObservations, message)
                                                }
                                                scope.trackedDependencies?.remove(message)
                                            }
                                        }
                                        if (hasClearUpdate) overlay.removeValueAt(messageIndex)
                                    }
                                    clearCandidates = clearCandidates shr Byte.SIZE_BITS
                                }
                                // A count below 8 means the last word was just processed, so the
                                // scan stops.
                                if (slotCount != 8) break
                            }
                            if (wordIndex == lastWord) break
                            wordIndex += 1
                        }
                    }
                }
            }
            5 -> {
                val projection = source as CursorScrollNode
                val locatorPage = extra as MeasuredContent
                val tally = p1 as LayoutPlacer
                // The layout result may be absent, and in that case null is passed on to the
                // cursor geometry.
                val resultHolder = projection.layoutResultProvider.invoke() as LayoutResultHolder?
                val epubPage = CursorGeometry.cursorRectInScroller(
                    tally,
                    projection.cursorOffset,
                    projection.transformedText,
                    resultHolder?.value,
                    false,
                    locatorPage.width,
                )
                // The scroller is given the cursor rectangle, the viewport size ratePct and the
                // content height before its offset is read back.
                projection.scrollerPosition.update(
                    ScrollAxis.Vertical,
                    epubPage,
                    ratePct,
                    locatorPage.height,
                )
                // The offset is negated and rounded, so an offset of 12.6 places content at y =
                // -13.
                val deltaPages = Math.round(-projection.scrollerPosition.offsetState.floatValue())
                LayoutPlacer.place(tally, locatorPage, 0, deltaPages)
            }
            else -> {
                val rule = source as SyncRepository
                val file = extra as CloudSyncRecord
                val database = rule.queries
                val dataId = file.dataId
                val remoteId = file.remoteId
                val conflictRemoteId = file.conflictRemoteId
                val syncKey = file.syncKey
                val dataType = file.dataType
                // INSERT OR IGNORE keeps any existing row for this data, so the following select
                // returns either the new row or the one already stored.
                database.driver.execute(
                    -1753138299,
                    "INSERT OR IGNORE INTO CloudSync(dataId, remoteId, conflictRemoteId, syncKey, dataType, uploadStatus)\nVALUES(?,?,?,?,?,?)",
                    StatementBinder(dataId, remoteId, conflictRemoteId, syncKey, dataType, ratePct),
                )
                // Listeners are notified after each write, once for the insert and once for the
                // update.
                database.notifyQueries(-1753138299, AffectedQueries(database, 6))
                val entity = database.selectByDataId(file.dataId).requireSingle() as CloudSyncEntry
                // A stored row with another data type for the same dataId throws an
                // IllegalStateException instead of being overwritten.
                check(entity.dataType == dataType) { "Cloud sync data type collision" }
                val uploadPending = ratePct == UploadStatus.UNDONE.value
                // For UNDONE status, local content must exist and the entry is applied through the
                // repository. The update then keeps the ids read back from the table; any other
                // status writes the ids from the incoming record.
                if (uploadPending) {
                    check(rule.hasLocalContent(file.dataId, dataType)) { "Missing local sync content" }
                    rule.applyEntry(entity)
                }
                val remoteId1 = if (uploadPending) entity.remoteId else file.remoteId
                val conflictRemoteId1 = if (uploadPending) entity.conflictRemoteId else file.conflictRemoteId
                val syncKey1 = if (uploadPending) entity.syncKey else file.syncKey
                database.driver.execute(
                    124147435,
                    "UPDATE CloudSync SET remoteId=?, conflictRemoteId=?, syncKey=?, uploadStatus=?\nWHERE dataId=? AND dataType=?",
                    StatementBinder(remoteId1, conflictRemoteId1, syncKey1, ratePct, file.dataId, dataType),
                )
                database.notifyQueries(124147435, AffectedQueries(database, 8))
            }
        }
        return Unit
    }
}
