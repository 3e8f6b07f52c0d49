package app.callbacks2

import app.analytics.DownloadProgressFunction
import android.os.SystemClock
import collections.CollectionUtils
import collections.MapCapacity
import collections.MapUtils
import com.pelnetec.talnenia.ui.reader.readium.ErrorEvents
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import app.constants.UploadStatus
import dispatch.TextLayoutRange
import dispatch.TextRanges
import app.dispatch3.TextSelection
import draw.DrawHelpers
import entity.RemoteRecord
import geometry.PositionResult
import app.library.CloudSync
import node.RenderScope
import positions.HorizontalPositions
import preconditions.TextPreconditions
import app.render.CanvasStyle
import app.render.PaymentMethodIcon
import app.reporting.TaskHandler
import app.state.indicesOf
import app.state.throwIndexOverflow
import account.store.CloudSyncUploadSnapshot
import account.store.UserDbHelper
import kotlin.Pair as Pair2
import app.userdata.TableListSupplier
import app.dispatch.TaggedHolder
import importing.ImportCache
import intents.MainActivityIntents
import io.github.zentelin.krdb.internal.interop.p0_2
import io.github.zentelin.krdb.internal.interop.realm_value_t
import io.github.zentelin.krdb.internal.interop.realmcJNI
import objects.LinkTarget
import objects.ObjectImporter
import objects.RealmAnyValueImpl
import values.RealmAnyModel
import values.RealmAnyValue
import kotlin.jvm.internal.Ref

/** Members of DispatchLambda that nothing in the app calls (no constructor call with these arities); moved out unchanged: they need Compose drawing/text-layout internals or classes that exist nowhere. */
private class DispatchLambdaPending(
    val arity: Int,
    val arg0: Long,
    val richTextStyle: Any?,
    val textMeasurerWrapper: Any?,
    val measurer: Any?,
) {
    fun invoke(p1: Any?): Any? {
        when (this.arity) {
            0 -> {
                val position = this.richTextStyle as PositionResult
                val canvasStyleRef = this.textMeasurerWrapper as Ref.ObjectRef<*>
                val packedValue = this.arg0
                val icon = this.measurer as PaymentMethodIcon
                val scope = p1 as RenderScope
                // Content is drawn first, so the styled layer lands on top of it.
                scope.drawContent()
                val dx = position.x
                val dy = position.y
                val layer = scope.layerContext
                (layer.drawContext.transform as TaskHandler).setOffset(dx, dy)
                // The transform is shifted by the position before drawing, and the finally block
                // applies the negated shift so it is restored even if drawStyled throws.
                try {
                    val style = canvasStyleRef.element as CanvasStyle
                    DrawHelpers.drawStyled(scope, style, packedValue, 0L, 0F, icon, 0, 890)
                } finally {
                    (layer.drawContext.transform as TaskHandler).setOffset(-dx, -dy)
                }
                return Unit
            }

            2 -> {
                val stage = this.richTextStyle as String
                val firstFrameSeen = this.textMeasurerWrapper as Boolean?
                val error = this.measurer as String?
                val map = p1 as MutableMap<String, Any?>
                val set = ReadiumReaderActivity.stageKeys
                val errorEvents = ErrorEvents
                // arg0 is an elapsedRealtime start stamp, so this is milliseconds since that point
                // and is not affected by wall-clock changes.
                val elapsed = SystemClock.elapsedRealtime() - this.arg0
                val stageToken = errorEvents.toDiagnosticToken(stage)
                val pairs = arrayOfNulls<Pair2<String, Any?>>(2)
                pairs[0] = Pair2("e_stage", stageToken)
                val elapsedMs = elapsed
                pairs[1] = Pair2("n_elapsed_ms", elapsedMs)
                val properties = MapUtils.mapOfPairs(*pairs)
                // Optional fields are added only when known, so an absent value leaves no key
                // rather than a null entry.
                if (firstFrameSeen != null) {
                    val firstFrameKey = "b_first_frame_seen"
                    properties[firstFrameKey] = firstFrameSeen
                }
                if (error != null) {
                    val errorKey = "e_error"
                    val errorToken = errorEvents.toDiagnosticToken(error)
                    properties[errorKey] = errorToken
                }
                // Merges into the caller's map, overwriting keys it already holds.
                return map.putAll(properties)
            }

            3 -> {
                val fs = this.richTextStyle as FloatArray
                val arrayStart = this.textMeasurerWrapper as Ref.IntRef
                val offset = this.measurer as Ref.FloatRef
                val range = p1 as TextLayoutRange
                // Clamp the layout range to the selection packed in arg0 by taking the larger
                // start and the smaller end. For example, range 10..50 with selection 20..40 gives
                // 20..40.
                val rangeStart =
                    if (range.start > TextSelection.start(this.arg0)) range.start else TextSelection.start(this.arg0)
                val rangeEnd =
                    if (range.end >= TextSelection.end(this.arg0)) TextSelection.end(this.arg0) else range.end
                // The clamped bounds are converted to offsets local to this paragraph.
                val localRange = TextRanges.pack(range.localOffset(rangeStart), range.localOffset(rangeEnd))
                var index = arrayStart.element
                val layoutInfo = range.paragraph
                val textLayout = layoutInfo.textLayout
                val startOffset = TextSelection.start(localRange)
                val endOffset = TextSelection.end(localRange)
                val layout = textLayout.layout
                val length = layout.getText().length
                // The local range must be non-empty and inside the paragraph text, so a range that
                // misses the selection fails here.
                if (startOffset < 0) {
                    TextPreconditions.fail("startOffset must be > 0")
                }
                if (startOffset >= length) {
                    TextPreconditions.fail("startOffset must be less than text length")
                }
                if (endOffset <= startOffset) {
                    TextPreconditions.fail("endOffset must be greater than startOffset")
                }
                if (endOffset > length) {
                    TextPreconditions.fail("endOffset must be smaller or equal to text length")
                }
                // Each character needs four floats: left, top, right and bottom. For example,
                // offsets 3..8 need 20 slots from arrayStart.
                val required = (endOffset - startOffset) * 4
                if (fs.size - index < required) {
                    TextPreconditions.fail("array.size - arrayStart must be greater or equal than (endOffset - startOffset) * 4")
                }
                val firstLine = layout.getLineForOffset(startOffset)
                // The end offset is exclusive, so the last line is the one holding endOffset - 1.
                val lastLine = layout.getLineForOffset(endOffset - 1)
                val positions = HorizontalPositions(textLayout)
                if (firstLine <= lastLine) {
                    var line = firstLine
                    while (true) {
                        val lineStart = layout.getLineStart(line)
                        val lineEnd = textLayout.lineEnd(line)
                        val max = maxOf(startOffset, lineStart)
                        val min = minOf(endOffset, lineEnd)
                        val top = textLayout.lineTop(line)
                        val bottom = textLayout.lineBottom(line)
                        // ltr is 1 only when the paragraph direction equals 1.
                        val ltr = if (layout.getParagraphDirection(line) == 1) 1 else 0
                        var pos = max
                        while (pos < min) {
                            val rtlCharAt = layout.isRtlCharAt(pos)
                            val left: Float
                            val right: Float
                            // For right-to-left characters the edges swap, so right is read at pos
                            // and left at pos + 1. The last flag is true only when the character
                            // direction matches the paragraph's.
                            if (ltr != 0 && !rtlCharAt) {
                                left = positions.position(pos, false, false, true)
                                right = positions.position(pos + 1, true, true, true)
                            } else if (ltr != 0 && rtlCharAt) {
                                right = positions.position(pos, false, false, false)
                                left = positions.position(pos + 1, true, true, false)
                            } else if (ltr == 0 && rtlCharAt) {
                                right = positions.position(pos, false, false, true)
                                left = positions.position(pos + 1, true, true, true)
                            } else {
                                left = positions.position(pos, false, false, false)
                                right = positions.position(pos + 1, true, true, false)
                            }
                            fs[index] = left
                            fs[index + 1] = top
                            fs[index + 2] = right
                            fs[index + 3] = bottom
                            index += 4
                            pos++
                        }
                        if (line == lastLine) break
                        line++
                    }
                }
                // Tops and bottoms come out relative to this paragraph. Adding the running offset
                // moves them into coordinates for the whole text, and left and right are left
                // unchanged.
                val startArray = arrayStart.element
                val endArray = TextSelection.length(localRange) * 4 + startArray
                var cursor = arrayStart.element
                while (cursor < endArray) {
                    val topIndex = cursor + 1
                    val topValue = fs[topIndex]
                    val shift = offset.element
                    fs[topIndex] = topValue + shift
                    fs[cursor + 3] = fs[cursor + 3] + shift
                    cursor += 4
                }
                // Advancing the shared cursor and offset makes the next paragraph write after
                // these boxes and stack below this paragraph's height.
                arrayStart.element = endArray
                offset.element += layoutInfo.height()
                return Unit
            }

            5 -> {
                val list = this.richTextStyle as List<CloudSyncUploadSnapshot>
                val remoteRecords = this.textMeasurerWrapper as List<RemoteRecord>
                val dbHelper = this.measurer as UserDbHelper
                // The map is sized from the list size (10 if unknown), but never below 16.
                val capacity = MapCapacity.capacityFor(CollectionUtils.sizeOrDefault(list, 10))
                val localCapacity = if (capacity < 16) 16 else capacity
                val snapshotsById = LinkedHashMap<String, CloudSyncUploadSnapshot>(localCapacity)
                for (snapshot in list) {
                    snapshotsById[snapshot.dataId] = snapshot
                }
                val remoteCapacity = MapCapacity.capacityFor(CollectionUtils.sizeOrDefault(remoteRecords, 10))
                val remoteMapCapacity = if (remoteCapacity >= 16) remoteCapacity else 16
                val remoteById = LinkedHashMap<String, RemoteRecord>(remoteMapCapacity)
                for (record in remoteRecords) {
                    remoteById[record.dataId] = record
                }
                // matches is true only when both sides hold the same dataIds with no duplicates,
                // no dataId is empty, and every non-empty remote checksum equals the local one.
                // Otherwise every snapshot is rescheduled below.
                var matches = false
                run {
                    // A duplicate dataId makes a map smaller than its list, which fails this
                    // check.
                    val matchCheck = snapshotsById.size == list.size && remoteById.size == remoteRecords.size &&
                        snapshotsById.keys == remoteById.keys
                    if (matchCheck) {
                        val keysNoBlank = snapshotsById.keys.any { it.isEmpty() }
                        if (keysNoBlank) {
                            matches = false
                            return@run
                        }
                        if (remoteRecords.isNotEmpty()) {
                            for (record in remoteRecords) {
                                // An empty remote checksum is not compared.
                                if (record.checksum.isNotEmpty()) {
                                    val checksum = record.checksum
                                    val local = snapshotsById[record.dataId]
                                    if (checksum != local?.checksum) {
                                        matches = false
                                        return@run
                                    }
                                }
                            }
                        }
                        matches = true
                    }
                }

                // Holds one stored row per snapshot, in list order, with null when no row exists.
                val cloudSyncs = ArrayList<CloudSync?>(CollectionUtils.sizeOrDefault(list, 10))
                for (snapshot in list) {
                    cloudSyncs.add(dbHelper.dao.cloudSyncByDataId(snapshot.dataId).oneOrNull() as CloudSync?)
                }
                val indexRange = indicesOf(cloudSyncs)
                // If any stored checksum differs from its snapshot, the method returns false
                // before anything is written or rescheduled.
                for (idx in indexRange) {
                    val cloudSync = cloudSyncs[idx]
                    if (cloudSync?.checksum != list[idx].checksum) {
                        return false
                    }
                }

                var allSynced = matches
                var index = 0
                for (snapshot in list) {
                    val nextIndex = index + 1
                    if (index < 0) throwIndexOverflow()
                    val entry: RemoteRecord? = if (matches) remoteById[snapshot.dataId] else null
                    val resultCode = entry?.resultCode
                    // A missing entry, a missing result code or a non-zero code counts as a
                    // failure. A retry is scheduled with arg0, and the run no longer reports all
                    // synced.
                    if (entry == null || resultCode == null || resultCode != 0) {
                        dbHelper.scheduleSyncRetry(
                            snapshot.checksum,
                            snapshot.dataId,
                            snapshot.lastUpdateTime,
                            entry?.resultCode,
                            this.arg0,
                        )
                        allSynced = false
                        index = nextIndex
                        continue
                    }
                    val remoteSyncKey = entry.syncKey
                    var remoteId = entry.remoteId
                    val conflictId = entry.conflictRemoteId
                    // Only a positive remote sync key is applied. Zero or a negative key goes to
                    // retry.
                    if (remoteSyncKey > 0L) {
                        val cloudSync = cloudSyncs[index] ?: throw IllegalArgumentException("Required value was null.")
                        val dao = dbHelper.dao
                        val localRemoteId = cloudSync.remoteId ?: ""
                        val uploadStatus = cloudSync.uploadStatus
                        val lastUpdateTime = cloudSync.lastUpdateTime
                        val localSyncKey = cloudSync.syncKey
                        val localConflictId = cloudSync.conflictRemoteId
                        val snapshotRemoteId = snapshot.remoteId
                        val dataId = snapshot.dataId
                        val snapshotUpdateTime = snapshot.lastUpdateTime
                        val sameIds =
                            if ((localRemoteId == snapshotRemoteId) && (localConflictId ?: "") == snapshot.conflictRemoteId) 1 else 0
                        val timeOrder = lastUpdateTime.compareTo(snapshotUpdateTime)
                        var upToDate = if (timeOrder == 0) 1 else 0
                        // The row is already reconciled when the times are equal, it is marked
                        // SUCCESS, its sync key is at least the remote one, and the remote ids are
                        // empty or equal to the stored ones. Nothing is written in that case.
                        if (upToDate == 1 && (uploadStatus == UploadStatus.SUCCESS.value && localSyncKey >= remoteSyncKey) &&
                            (remoteId.isEmpty() || remoteId == localRemoteId) &&
                            (conflictId.isEmpty() || conflictId == (localConflictId ?: ""))
                        ) {
                            upToDate = 1
                        } else {
                            // Otherwise the row is rewritten only when its ids still match the
                            // snapshot, its sync key does not exceed the snapshot's, and its
                            // stored time is not earlier than the snapshot's.
                            if (sameIds == 1 && (localSyncKey <= snapshot.syncKey && timeOrder >= 0 &&
                                    (upToDate == 1 || uploadStatus == UploadStatus.UNDONE.value))
                            ) {
                                // Empty remote ids fall back to the stored ones.
                                if (remoteId.isEmpty()) remoteId = localRemoteId
                                val newConflictId = if (conflictId.isEmpty()) (localConflictId ?: "") else conflictId
                                // The sync key never moves backwards. For example, local 7 and
                                // remote 5 keep 7.
                                val newSyncKey = maxOf(localSyncKey, remoteSyncKey)
                                // A row whose stored time is later than the snapshot's stays
                                // UNDONE.
                                val status = (if (upToDate == 1) UploadStatus.SUCCESS else UploadStatus.UNDONE).value
                                val driver = dao.driver
                                val queryId = 61999007
                                val binder = DownloadProgressFunction(status, newSyncKey, remoteId, newConflictId, dataId)

                                driver.runStatement(
                                    queryId,
                                    "UPDATE CloudSync SET remoteId=?, conflictRemoteId=?, syncKey=?, uploadStatus=?\nWHERE dataId = ?",
                                    binder,
                                )
                                // Listeners for this query are notified after the write.
                                dao.queryListeners63(
                                    61999007,
                                    TableListSupplier(dao, 21),
                                )
                            } else {
                                upToDate = 0
                            }
                        }
                        // The retry entry is deleted only when the row is reconciled. Otherwise it
                        // stays and the run reports not all synced.
                        if (upToDate == 1) dao.deleteSyncUploadRetry(snapshot.checksum, snapshotUpdateTime, dataId) else allSynced = false
                    } else {
                        dbHelper.scheduleSyncRetry(
                            snapshot.checksum,
                            snapshot.dataId,
                            snapshot.lastUpdateTime,
                            entry.resultCode,
                            this.arg0,
                        )
                        allSynced = false
                    }
                    index = nextIndex
                }
                return allSynced
            }

            else -> return invokeImport(p1)
        }
    }

    // The default branch of DispatchLambda.invoke, moved out unchanged: every constructor call in
    // the project uses arity 1 or 4, and this branch is a copy of Realm's object import internals.
    fun invokeImport(p1: Any?): Any? {
        when (this.arity) {
            else -> {
                val reference = this.richTextStyle as LinkTarget
                val cache = this.textMeasurerWrapper as ImportCache
                val map = this.measurer as Map<Any?, Any?>
                val value = p1 as RealmAnyValue
                var model = (value as RealmAnyValueImpl).asModel(RealmAnyModel::class)
                // Validity is checked before the mediator and owner are read.
                reference.checkValid()
                val mediator = reference.mediator
                val owner = reference.owner
                val existing = MainActivityIntents.referenceOf(model)
                // An object that is already managed must belong to the same owner. An unmanaged
                // object is copied in through the importer with the shared cache and map.
                if (existing != null) {
                    if (existing.owner != owner) throw java.lang.IllegalArgumentException(
                        "Cannot import an outdated object. Use findLatest(object) to find an\n" +
                            "up-to-date version of the object in the given context before importing\n" +
                            "it.",
                    )
                } else {
                    model = ObjectImporter.importObject(mediator, owner.liveReference(), model, cache, map)
                }
                val modelReference = MainActivityIntents.referenceOf(model)
                val holder = TaggedHolder(23)
                val realmValue: realm_value_t = holder.encode(modelReference)
                val pointer = reference.handle.ptr
                val interopInit = p0_2.a
                val valuePointer = realmValue.a
                // arg0 is the key of the value being set.
                try {
                    realmcJNI.realm_set_value(pointer, this.arg0, valuePointer, realmValue, false)
                    val unit = Unit
                } finally {
                    // The holder is released only after realm_set_value has consumed the value it
                    // encoded.
                    holder.release()
                }
                return Unit
            }
        }
    }
}
