/**
 * Roles of app.support.DispatchFunction that nothing in the app builds, moved out unchanged so the rest of
 * the class compiles. They need classes that exist nowhere (DownloadListener.matchCountKey, ActionChannel,
 * ActionEvent, PositionAnchor, ReaderSupport.protect/reveal*, AppStateTracker.componentCallbacks ...) or copy
 * library internals (kotlinx-serialization descriptors, Compose selection-handle semantics). Case 4 is built
 * only by app/compose/RenderLayer.java, a copy of Compose's cursor-handle internals outside the start.
 */
package app.support

import actions.ActionDispatcher
import anchors.AnchorOwnerKind
import app.kind.ReaderAnchorEntity
import app.kind.ReaderAnchorFactory
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import binders.StatementBinder
import binders.ValueBinder
import drm.DispatchFunction3
import drm.DispatchFunction4
import app.callbacks2.FunctionReferenceAdapter
import com.pelnetec.talnenia.tools.test.LabPageActivity
import app.compose.SelectionAnchor
import app.compose.SliderRange
import cursors.CursorColumns
import db.CursorReader
import db.SqlStatement
import descriptors.SerialDescriptorBuilder
import app.diagnostics2.AppStateTracker
import filters.PredicateHolder
import app.holder.ReaderSupport
import io.sentry.util.LogWriterSetup
import app.library.ProtectedSummaries
import mappers.IntLimitFactory
import mapping.MapperCursorAdapter
import prefs.OptionalValue
import prefs.SettingKey
import app.adapters.CategoryWidgetQuery
import app.adapters.LatestWidgetVersionQuery
import queries.RowFactory
import app.adapters.SearchHistoryQuery
import app.adapters.StoreCategoryQuery
import queries.SyncNotesQuery
import query.QueryFactory
import redeem.ConfirmStatus
import redeem.OwnerDispatcher
import redeem.RedeemBookUiState
import redeem.RedeemBookViewModel
import redeem.UserRecord
import account.store.MapperReference
import account.store.ReferenceAdapter11
import account.store.ReferenceAdapter9
import app.callbacks.ActionChannel
import app.callbacks.ActionEvent
import selection.ErrorSource
import app.callbacks.PositionAnchor
import serializers.ClassSerializer
import serializers.ListSerializer
import app.state.CommonUtils
import userdata.CursorMapper
import app.userdata.SelectQuery
import app.userdata.SyncDao
import app.userdata.TableListSupplier
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.HashSet

private class DispatchFunctionPending(val caseId: Int, val captured: Any?) {
    fun invoke(p1: Any?): Any {
        when (caseId) {
            0 -> return (captured as DownloadListener).let { listener ->
                val overrides = p1 as OptionalValue
                // Each Set-valued override is cut down to the current formatted time if it
                // contains it and removed otherwise. Entries that are not sets are left untouched.
                // For example, with two set keys where only one holds the current time, one key
                // keeps a one-element set, the other is removed, and the count key becomes 1.
                val countKey = DownloadListener.matchCountKey
                var matched = 0L
                for (entry in overrides.asMap().entries) {
                    @Suppress("UNCHECKED_CAST")
                    if (entry.value is Set<*>) {
                        val key = entry.key as SettingKey<Any>
                        val raw = entry.value as Set<Any?>
                        val timestamp = listener.formatTime(System.currentTimeMillis())
                        if (raw.contains(timestamp)) {
                            overrides.set(key, Collections.unmodifiableSet(HashSet(setOf(timestamp))))
                            matched++
                        } else {
                            overrides.remove(key)
                        }
                    }
                }
                // The count key is removed rather than stored as zero when no set matched.
                if (matched == 0L) {
                    overrides.remove(countKey)
                } else {
                    overrides.set(countKey, matched)
                }
                Unit
            }

            1 -> return (captured as CommonUtils).let { currentUser ->
                (p1 as RedeemBookUiState).copy(
                    confirmStatus = ConfirmStatus.IDLE,
                    currentUser = currentUser
                )
            }

            // CHECKING clears currentUser and records only the expected user id. Case 1 returns to
            // IDLE with the resolved user.
            2 -> return (captured as UserRecord).let { user ->
                (p1 as RedeemBookUiState).copy(
                    confirmStatus = ConfirmStatus.CHECKING,
                    currentUser = null,
                    expectedUserId = user.userId
                )
            }

            3 -> return (captured as OwnerDispatcher).let { dispatcher ->
                RedeemBookViewModel(
                    (p1 as CreationExtras).createSavedStateHandle(),
                    dispatcher
                )
            }

            4 -> return (captured as ErrorSource).let { source ->
                val bus = p1 as ActionDispatcher
                bus.set(
                    ActionChannel.key,
                    ActionEvent(
                        SelectionAnchor.Cursor,
                        source.position(),
                        PositionAnchor.Middle,
                        true
                    )
                )
                Unit
            }

            // Clamps the scroll delta so the offset stays within [0, maximum].
            5 -> return (captured as SliderRange).let { range ->
                val delta = p1 as Float
                val first = range.offset
                val second = range.maximum
                // Returns the part of the delta that was actually applied. For example, with
                // offset 8 and maximum 10, a delta of 5 becomes 2 and the offset ends at 10. A
                // delta of -12 becomes -8 and the offset ends at 0.
                var adjusted = delta
                val nextValue = first.floatValue() + adjusted
                if (nextValue > second.floatValue()) {
                    adjusted = second.floatValue() - first.floatValue()
                } else if (nextValue < 0.0f) {
                    adjusted = -first.floatValue()
                }
                first.setFloatValue(first.floatValue() + adjusted)
                adjusted
            }

            // Protects stored reader text once and records the protection phase.
            6 -> return (captured as LogWriterSetup).let { op ->
                val storage = op.storeHolder as SyncDao
                val driver = storage.driver
                // Reads the single state row with id 1. A missing row means the protection pass
                // has never run. Phase 1 and phase 2 both call op.e0() but return true and false
                // respectively, and any other stored phase throws.
                val state = QueryFactory.create(-928808754, storage.phaseQueries, storage.driver, "UserData.sq", "getReaderTextProtectionPhase", "SELECT phase FROM ReaderTextProtectionState WHERE id = 1", IntLimitFactory(23)).executeAsOneOrNull() as Long?
                when (state) {
                    null -> {
                        val exporter = op.processName as ReaderSupport
                        storage.transaction(false) {
                            // When this check is false, no row is rewritten, but phase 1 is still
                            // recorded below, so later calls take the 1L branch and this pass is not
                            // attempted again.
                            if (app.ui3.U()) {
                                exporter.setProtectionEnabled(true)
                                val rowFactory = RowFactory(4)
                                @Suppress("UNCHECKED_CAST")
                                val summaries = QueryFactory.create(2365658, storage.summaryQueries, storage.driver, "UserData.sq", "getProtectedSummaries", "SELECT * FROM BookProgress WHERE summary IS NOT NULL", CursorMapper(13, rowFactory)).executeAsList() as List<ProtectedSummaries>
                                summaries.forEach { row ->
                                    val summary = row.summary?.let { exporter.protect(it, exporter.deriveKey("summary", row.resourceId, "")) }
                                    // Each protected summary is read back through revealSummary before
                                    // the UPDATE. A mismatch throws before that row is overwritten, so
                                    // a stored summary is only replaced by a value that reads back to
                                    // the same text.
                                    check(exporter.revealSummary(row.resourceId, summary) == row.summary) { "Reader text verification failed" }
                                    driver.execute(1091297510, "UPDATE BookProgress SET summary = ? WHERE resourceId = ?", StatementBinder(summary, row.resourceId, 9))
                                    // Observers are notified once, when the transaction commits.
                                    storage.notifyQueries(1091297510, TableListSupplier(storage, 3))
                                }
                                // The descriptor string has to match the mapper's parameter list: six
                                // strings and a long, returning ReaderAnchorEntity.
                                val mapperReference = MapperReference(7, ReaderAnchorFactory, ReaderAnchorFactory::class.java, "mapper", "mapper(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;J)Lcom/pelnetec/talnenia/entity/reader/ReaderAnchorEntity;", 0, 0)
                                @Suppress("UNCHECKED_CAST")
                                val progress = QueryFactory.create(-1681496620, storage.anchorQueries, storage.driver, "UserData.sq", "getAutomaticReaderAnchors", "SELECT * FROM ReaderAnchorSidecar WHERE ownerKind = 'progress'", MapperCursorAdapter(mapperReference)).executeAsList() as List<ReaderAnchorEntity>
                                progress.forEach { row ->
                                    val encoded = if (row.ownerKind == AnchorOwnerKind.Progress.value) {
                                        exporter.protect(row.anchorJson, exporter.deriveKey("progress-anchor", row.resourceId, row.ownerId))
                                    } else row.anchorJson
                                    val expected = row.anchorJson
                                    // revealAnchor works on the row in place. The encoded value is put
                                    // into the row first and then revealed, and the result must equal
                                    // the original text saved in expected.
                                    row.anchorJson = encoded
                                    exporter.revealAnchor(row)
                                    check(row.anchorJson == expected) { "Reader anchor verification failed" }
                                    // The UPDATE is keyed by ownerId within the 'progress' kind,
                                    // matching the filter of the select above.
                                    driver.execute(-808951898, "UPDATE ReaderAnchorSidecar SET anchorJson = ? WHERE ownerKind = 'progress' AND ownerId = ?", StatementBinder(encoded, row.ownerId, 10))
                                    storage.notifyQueries(-808951898, TableListSupplier(storage, 4))
                                }
                            }
                            // The phase is written only after both loops finish. If a verification
                            // check throws, the transaction rolls back the rows already rewritten and
                            // no phase row is stored. INSERT OR REPLACE with id 1 keeps at most one
                            // state row.
                            driver.execute(309320002, "INSERT OR REPLACE INTO ReaderTextProtectionState(id, phase) VALUES (1, ?)", ValueBinder(1L, 18))
                            storage.notifyQueries(309320002, TableListSupplier(storage, 1))
                        }
                        true
                    }
                    1L -> {
                        op.e0()
                        true
                    }
                    2L -> {
                        op.e0()
                        false
                    }
                    else -> error("Unknown reader text storage state")
                }
            }

            // Kind 7 (the lab page's diagnostics switch) is built in DispatchFunction.kt; these lines of
            // its tracker teardown read members that AppStateTracker does not have and that exist nowhere.
            7 -> return (captured as AppStateTracker).let { existing ->
                val context = p1 as android.app.Application
                context.unregisterComponentCallbacks(existing.componentCallbacks)
                existing.cleanupActions.forEach { it.invoke() }
                existing.cleanupActions = emptyList()
                existing.entries.clear()
                existing.lastState = null
                existing.lastSnapshot = null
            }

            8 -> return (captured as ListSerializer<Any?>).let { listSer ->
                val descBuilder = p1 as SerialDescriptorBuilder
                descBuilder.items = listSer.items as List<Nothing>
            }

            9 -> return (captured as ClassSerializer<Any?, Any?, Any?>).let { pairSer ->
                val descBuilder = p1 as SerialDescriptorBuilder
                descBuilder.element("first", pairSer.first.getDescriptor())
                descBuilder.element("second", pairSer.second.getDescriptor())
                descBuilder.element("third", pairSer.third.getDescriptor())
                Unit
            }

            10 -> return (captured as PredicateHolder).let { holder ->
                val predicate = holder.predicate
                // A holder with no predicate accepts every value.
                if (predicate != null) predicate.test(p1) else true
            }

            11 -> return (captured as ReferenceAdapter9).let { instance ->
                val cursor = p1 as CursorReader
                instance.invoke(
                    CursorColumns.requireLong(cursor, "cursor", 0), cursor.getLong(1)!!,
                    (cursor.getString(2)),
                    (cursor.getString(3)),
                    (cursor.getString(4)),
                    cursor.getLong(5)!!,
                    cursor.getLong(6)!!.toInt(),
                    CursorColumns.requireLongValue(cursor, 7).toInt(),
                    CursorColumns.requireLongValue(cursor, 8).toInt()
                )
            }

            12 -> return (captured as DispatchFunction4).let { consumer ->
                val cursor = p1 as CursorReader
                val first = cursor.getString(0)
                val second = cursor.getString(1)
                val third = cursor.getLong(2)
                consumer.invoke(
                    first, second,
                    third, CursorColumns.requireNextLong(third, cursor, 3))
            }

            13 -> return (captured as ReferenceAdapter11).let { mapper ->
                val cursor = p1 as CursorReader
                val id = CursorColumns.requireLong(cursor, "cursor", 0)
                val parentId = cursor.getLong(1)
                mapper.invoke(
                    id, parentId,
                    CursorColumns.requireNextLong(parentId, cursor, 2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    CursorColumns.requireLongValue(cursor, 8).toInt(),
                    cursor.getLong(9)!!,
                    cursor.getLong(10)!!
                        .toInt()
                )
            }

            14 -> return (captured as DispatchFunction3).let { consumer ->
                val cursor = p1 as CursorReader
                consumer.invoke(
                    cursor.getString(0), cursor.getString(1),
                    cursor.getString(2),)
            }

            15 -> return (captured as ReferenceAdapter11).let { mapper ->
                val cursor = p1 as CursorReader
                mapper.invoke(
                    CursorColumns.requireLong(cursor, "cursor", 0), cursor.getString(1),
                    cursor.getString(2),
                    CursorColumns.requireLongValue(cursor, 3).toInt(),
                    CursorColumns.requireLongValue(cursor, 4).toInt(),
                    cursor.getString(5),
                    cursor.getLong(6),
                    CursorColumns.requireLongValue(cursor, 7).toInt(),
                    cursor.getLong(8),
                    cursor.getLong(9),
                    (cursor.getLong(10))?.toInt()
                )
            }

            16 -> return (captured as ReferenceAdapter11).let { mapper ->
                val cursor = p1 as CursorReader
                mapper.invoke(
                    CursorColumns.requireLong(cursor, "cursor", 0), cursor.getString(1),
                    cursor.getString(2),
                    CursorColumns.requireLongValue(cursor, 3).toInt(),
                    CursorColumns.requireLongValue(cursor, 4).toInt(),
                    cursor.getString(5),
                    cursor.getLong(6),
                    CursorColumns.requireLongValue(cursor, 7).toInt(),
                    cursor.getLong(8),
                    cursor.getLong(9)?.toInt(),
                    (cursor.getLong(10))?.toInt()
                )
            }

            18 -> return (captured as ReferenceAdapter11).let { instance ->
                val cursor = p1 as CursorReader
                val id = CursorColumns.requireLong(cursor, "cursor", 0)
                val parentId = cursor.getLong(1)
                instance.invoke(
                    id, parentId,
                    CursorColumns.requireNextLong(parentId, cursor, 2),
                    cursor.getString(3),
                   cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    CursorColumns.requireLongValue(cursor, 8).toInt(),
                    cursor.getLong(9)!!,
                    cursor.getLong(10)!!.toInt()
                )
            }

            19 -> return (captured as FunctionReferenceAdapter).let { reporter ->
                val cursor = p1 as CursorReader
                reporter.invoke(
                    CursorColumns.requireLong(cursor, "cursor", 0), CursorColumns.requireLongValue(cursor, 1).toInt())
            }

            23 -> return (captured as CategoryWidgetQuery).let { self ->
                val statement = p1 as SqlStatement
                // Parameter indices are 1-based and must follow the placeholder order of this
                // statement. Case 27 binds the same two values in the opposite order for its own
                // statement.
                statement.bindLong(1, self.longArg)
                statement.bindLong(2, self.code.toLong())
                Unit
            }

            25 -> return (captured as SearchHistoryQuery).let { self ->
                val statement = p1 as SqlStatement
                statement.bindLong(1, self.limit)
                Unit
            }

            27 -> return (captured as CategoryWidgetQuery).let { self ->
                val statement = p1 as SqlStatement
                statement.bindLong(1, self.code.toLong())
                statement.bindLong(2, self.longArg)
                Unit
            }

            28 -> return (captured as SelectQuery<Any?>).let { self ->
                val statement = p1 as SqlStatement
                statement.bindString(1, self.key)
                statement.bindString(2, self.secondaryKey)
                Unit
            }

            else -> return (captured as SyncNotesQuery).let { notes ->
                val statement = p1 as SqlStatement
                statement.bindLong(1, notes.versionCode.toLong())
                // A null pagePath binds SQL NULL instead of throwing.
                statement.bindLong(2, (notes.pagePath as kotlin.Int?)?.toLong())
                statement.bindLong(3, notes.pageOffset.toLong())
                statement.bindString(4, notes.resourceId)
                Unit
            }
        }
    }
}
