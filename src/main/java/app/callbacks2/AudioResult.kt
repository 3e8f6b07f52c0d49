/*
 * A single suspend-lambda class holds nine coroutine bodies: caseId 0–7 each has its own branch,
 * and 8 runs the final else branch. The captured values live in position, receiver, extra and
 * result; create copies them into a fresh instance with the same caseId, and invoke runs create
 * and then invokeSuspend. invokeSuspend is a state machine. label marks where to resume, and
 * values still needed after a suspension are saved into fields first. When any call returns
 * COROUTINE_SUSPENDED, the method returns that marker and later re-enters at the saved label. The
 * bodies emit press interactions, refresh the reader's bookmark icons, drive animations, and
 * upload unsynced reading progress in batches of 20.
 */
package app.callbacks2

import app.analytics.a3_2
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.BookmarkOpsContinuation
import com.pelnetec.talnenia.ui.reader.readium.ReadiumBookmarkPagePosition
import com.pelnetec.talnenia.ui.reader.readium.ReaderCoroutine2
import app.config.m2_2
import app.config.o2_2
import app.reader.option.ReaderToolbarLayout
import app.vault.UserScope
import app.sync3.ShelfSyncClient
import app.library.SyncUploadRetry
import app.constants.UploadStatus
import app.constants.ContentType
import app.image.SdkConfig
import app.library.ProgressPayload
import app.library.ProgressUploadItem
import app.logging.EventLogger
import app.serialization.JsonConfig
import app.userdata.CursorRowMapper
import app.userdata.ProgressListQuery
import app.userdata.SyncRecordQuery
import app.userdata.SyncRecordRowFactory
import app.userdata.model.ProgressRecord
import app.userdata.model.SyncRecord
import app.userdata.rows.ProgressRowFactory
import account.store.UserDbCache
import app.util.PayloadEncoder
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation

// Several suspend lambdas share this class; caseId selects which body runs.
class AudioResult : kotlin.coroutines.jvm.internal.SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Resume point of the state machine; 0 on the first run. Every branch throws
     * IllegalStateException for a label it does not handle.
     */
    var label = 0
    /**
     * Fixed at construction and read by both create and invokeSuspend, so a copy always runs the
     * same body. The constructors without a caseId parameter hard-code 5, 6 and 8.
     */
    val caseId: Int
    /**
     * Case 6 also reuses this field to carry the batch timestamp across suspensions.
     */
    var position: Long = 0
    /**
     * Case 6 leaves this unset at construction; create fills it from the lambda argument, and the
     * upload loop writes it again before each suspension.
     */
    var receiver: Any? = null
    val extra: Any?
    var result: Any? = null

    /**
     * Takes position first; create uses this order for cases 2 and 4.
     */
    constructor(position: Long, receiver: Any?, extra: Any?, completion: Continuation<*>?, caseId: Int) : super(2, completion) {
        this.caseId = caseId
        this.position = position
        this.receiver = receiver
        this.extra = extra
    }

    /**
     * Takes receiver first; create uses this order for cases 0, 1, 3 and 7.
     */
    constructor(receiver: Any?, position: Long, extra: Any?, completion: Continuation<*>?, caseId: Int) : super(2, completion) {
        this.caseId = caseId
        this.receiver = receiver
        this.position = position
        this.extra = extra
    }

    /**
     * Constructor for case 5, where receiver is the animated node and extra is the animation spec.
     */
    constructor(receiver: k0.w_2, extra: z.z_2, position: Long, completion: Continuation<*>?) : super(2, completion) {
        this.caseId = 5
        this.receiver = receiver
        this.extra = extra
        this.position = position
    }

    /**
     * Constructor for case 6; position stays 0 until the upload loop stores its timestamp there.
     */
    constructor(extra: ShelfSyncClient, completion: Continuation<*>?) : super(2, completion) {
        this.caseId = 6
        this.extra = extra
    }

    /**
     * Constructor for case 8; result holds the captured v0.g_2 here rather than a saved
     * intermediate value.
     */
    constructor(result: v0.g_2, position: Long, receiver: w0.e_2, extra: v0.f_2, completion: Continuation<*>?) : super(2, completion) {
        this.caseId = 8
        this.result = result
        this.position = position
        this.receiver = receiver
        this.extra = extra
    }

    /**
     * The lambda argument is kept only by cases 3 and 4 (into result) and case 6 (into receiver).
     * The other cases ignore it, and case 8 passes along its own captured result instead.
     */
    override fun create(result: Any?, completion: Continuation<*>): Continuation<*> = when (caseId) {
        0 -> AudioResult(receiver, position, extra, completion, 0)
        1 -> AudioResult(receiver, position, extra, completion, 1)
        2 -> AudioResult(position, receiver, extra, completion, 2)
        3 -> {
            val continuation = AudioResult(receiver, position, extra, completion, 3)
            continuation.result = result
            continuation
        }
        4 -> {
            val continuation = AudioResult(position, receiver, extra, completion, 4)
            continuation.result = result
            continuation
        }
        5 -> AudioResult(receiver as k0.w_2, extra as z.z_2, position, completion)
        6 -> {
            val continuation = AudioResult(extra as ShelfSyncClient, completion)
            continuation.receiver = result
            continuation
        }
        7 -> AudioResult(receiver, position, extra, completion, 7)
        else -> AudioResult(this.result as v0.g_2, position, receiver as w0.e_2, extra as v0.f_2, completion)
    }

    /**
     * The second argument is the completion continuation. The return value is either Unit or the
     * suspension marker, not the lambda's own value.
     */
    override fun invoke(result: Any?, completion: Any?): Any? =
        (create(result, completion as Continuation<*>) as AudioResult).invokeSuspend(Unit)

    @Suppress("UNCHECKED_CAST")
    public override fun invokeSuspend(result: Any?): Any? {
        // Marker compared by identity against each suspending call's return value to detect a real
        // suspension.
        val thisCoroutine = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
        when (caseId) {
            0 -> {
                // Case 0: when V0() is true, it first awaits tw.d0_2.o and then emits a new press
                // through extra. Whether or not either step suspends, it finishes by storing that
                // press in clickableNode.B.
                val clickableNode = receiver as b0.i_2
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        if (clickableNode.V0()) {
                            label = 1
                            if (tw.d0_2.o(b0.c0_2.a, this) === thisCoroutine) return thisCoroutine
                        }
                    }
                    1 -> n8.a_2.K(result)
                    2 -> {
                        // The press was saved in result before the emission suspended, so it can
                        // still be assigned once the emission resumes.
                        val emitted = this.result as f0.o_2
                        n8.a_2.K(result)
                        clickableNode.B = emitted
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Reached directly when V0() is false, or after label 1 resumes.
                val press = f0.o_2(position)
                this.result = press
                label = 2
                if ((extra as f0.m).a(press, this) === thisCoroutine) return thisCoroutine
                clickableNode.B = press
                return Unit
            }
            1 -> {
                // Case 1: it waits on receiver.r, then emits a press and a release built from that
                // press, in that order. Label 3 means both emissions have finished.
                val release: f0.p_2
                if (label == 2) {
                    // The release was saved before the press emission suspended; here it is
                    // restored and emitted next.
                    release = this.result as f0.p_2
                    n8.a_2.K(result)
                } else {
                    when (label) {
                        0 -> {
                            n8.a_2.K(result)
                            label = 1
                            if ((receiver as tw.f1_2).r(this) === thisCoroutine) return thisCoroutine
                        }
                        1 -> n8.a_2.K(result)
                        3 -> {
                            n8.a_2.K(result)
                            return Unit
                        }
                        else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    val press = f0.o_2(position)
                    release = f0.p_2(press)
                    this.result = release
                    label = 2
                    if ((extra as f0.m).a(press, this) === thisCoroutine) return thisCoroutine
                }
                // Cleared before the last suspension because nothing is needed after the release
                // emission completes.
                this.result = null
                label = 3
                if ((extra as f0.m).a(release, this) === thisCoroutine) return thisCoroutine
                return Unit
            }
            2 -> {
                // Case 2: it loads the page position on ax.e_2.c, looks up a bookmark there only
                // if the position is non-null, then updates both bookmark icons.
                val toolbar = extra as ReaderToolbarLayout
                val readerActivity = receiver as ReadiumReaderActivity
                val pagePosition: ReadiumBookmarkPagePosition?
                var bookmark: Any? = null
                if (label == 2) {
                    // The page position was saved before the bookmark lookup suspended, because it
                    // is logged below.
                    pagePosition = this.result as ReadiumBookmarkPagePosition?
                    n8.a_2.K(result)
                    bookmark = result
                } else {
                    val loaded: Any?
                    when (label) {
                        0 -> {
                            n8.a_2.K(result)
                            label = 1
                            loaded = tw.d0_2.N(ax.e_2.c, ReaderCoroutine2(readerActivity, null, 4), this)
                            if (loaded === thisCoroutine) return thisCoroutine
                        }
                        1 -> {
                            n8.a_2.K(result)
                            loaded = result
                        }
                        else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // A null position skips the lookup, so bookmark stays null and the icons end
                    // up cleared.
                    pagePosition = loaded as ReadiumBookmarkPagePosition?
                    if (pagePosition != null) {
                        this.result = pagePosition
                        label = 2
                        val found = tw.d0_2.N(ax.e_2.c, BookmarkOpsContinuation(readerActivity, pagePosition, null, 3), this)
                        if (found === thisCoroutine) return thisCoroutine
                        bookmark = found
                    }
                }
                // position serves as this refresh's token. With token 5 and bookmarkPagePosition
                // 7, the method returns without logging or changing the icons.
                val token = position
                // A newer refresh has started; this result is stale
                if (token < readerActivity.bookmarkPagePosition) return Unit
                val selected = bookmark != null
                ReadiumReaderActivity.logBookmarkState(readerActivity, "paged_refresh", if (selected) "selected" else "cleared", pagePosition, token)
                // The regular and trial bookmark icons always receive the same selected state.
                toolbar.bookmarkImageView.isSelected = selected
                toolbar.trialBookmarkIcon.isSelected = selected
                ReadiumReaderActivity.onBookmarkRefreshed(readerActivity)
                return Unit
            }
            3 -> {
                // Case 3: the m2_2 passed to create is read from result. The method runs z.d_2.f
                // from 0.0f to the value state.g(position) with block b1.b_2 and returns once that
                // finishes.
                val state = receiver as o2_2
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        val scope = this.result as m2_2
                        val target = state.g(position)
                        val ref = extra as kotlin.jvm.internal.y_2
                        val block = b1.b_2(ref, state, scope, 18)
                        label = 1
                        if (z.d_2.f(0.0f, target, null, block, this, 12) === thisCoroutine) return thisCoroutine
                    }
                    1 -> n8.a_2.K(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            4 -> {
                // Case 4: the lambda argument arrives as result and may be null. The method runs
                // z.d_2.e from a2.b_2(0L) to a2.b_2(position).
                val pointerScope = this.result as iz.l0_2?
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        val converter = z.d_2.o
                        val start = a2.b_2(0L)
                        val target = a2.b_2(position)
                        val ref = receiver as kotlin.jvm.internal.a0_2
                        val node = extra as iz.n0_2
                        val block = b1.b_2(ref, node, pointerScope, 22)
                        // Nothing from result is read after resuming, so it is cleared before
                        // suspending.
                        this.result = null
                        label = 1
                        if (z.d_2.e(converter, start, target, null, z.d_2.r(7, null), block, this) === thisCoroutine) return thisCoroutine
                    }
                    1 -> n8.a_2.K(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            5 -> {
                // Case 5: position is the offset applied to the node's current value.
                val delta = position
                var spec = extra as z.z_2
                val node = receiver as k0.w_2
                val animatable = node.m
                var snapToStart = true
                // Cancellation ends the animation without resetting the node's flags
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        try {
                            // When animatable.d.value is true, any spec that is not a z.b1_2 is
                            // replaced with k0.x_2.a.
                            if (animatable.d.value as Boolean) {
                                spec = if (spec is z.b1_2) spec else k0.x_2.a
                            }
                            // This also decides whether node.c runs: the true case skips the
                            // animatable.e call and node.c; the false case calls animatable.e with
                            // the offset, then node.c.
                            if (animatable.d.value as Boolean) {
                                snapToStart = false
                            } else {
                                // The spec may have been replaced above, so it is saved to survive
                                // the suspension.
                                this.result = spec
                                label = 1
                                if (animatable.e(s3.k_2(delta), this) === thisCoroutine) return thisCoroutine
                            }
                        } catch (e: CancellationException) {
                            return Unit
                        }
                    }
                    1 -> {
                        // snapToStart is re-initialised to true on this path, which matches the
                        // false case that led here.
                        spec = this.result as z.z_2
                        try {
                            n8.a_2.K(result)
                        } catch (e: CancellationException) {
                            return Unit
                        }
                    }
                    2 -> {
                        try {
                            n8.a_2.K(result)
                        } catch (e: CancellationException) {
                            return Unit
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                try {
                    // At label 2 the animation has already completed, so only the closing steps
                    // remain.
                    if (label != 2) {
                        if (snapToStart) {
                            node.c.invoke()
                        }
                        // The target is built from field a of animatable.d() together with the
                        // offset, through s3.k_2.c.
                        val target = s3.k_2.c((animatable.d() as s3.k_2).a, delta)
                        val current = node.m
                        val onFrame = a3_2(node, target, 7)
                        this.result = null
                        label = 2
                        if (z.c_2.c(current, s3.k_2(target), spec, onFrame, this, 4) === thisCoroutine) return thisCoroutine
                    }
                    // After a label 2 resume, execution jumps straight here.
                    node.d(false)
                    node.e = false
                } catch (e: CancellationException) {
                }
                return Unit
            }
            6 -> {
                // Case 6: the first run builds the list of progress records to upload. Each later
                // resume continues the loop with the next batch.
                val syncClient = extra as ShelfSyncClient
                val sdkConfig = syncClient.client as SdkConfig
                val userScope = receiver as UserScope
                val now: Long
                val batches: Iterator<List<ProgressRecord>>
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        // getSessionToken is called before the null check, so it runs even when no
                        // user database is available.
                        val userDb = userScope.currentUserDb(syncClient.scope as UserDbCache)
                        sdkConfig.getSessionToken()
                        if (userDb == null) {
                            throw IllegalStateException("Registered user database unavailable")
                        }
                        val queries = userDb.queries
                        now = System.currentTimeMillis()
                        val status = UploadStatus.UNDONE.value
                        // Only records with status UNDONE are fetched, and each is paired with its
                        // resolved resource through ProgressRecord.withResolved.
                        val records = ProgressListQuery(queries, status, CursorRowMapper(ProgressRowFactory(6), 26), '\u0000').fetchAll()
                            .map { ProgressRecord.withResolved(it, userDb.resourceStore.resolve(it.dataId, it.fileId)) }
                        // Upload records never synced, changed since the last sync, or whose failed sync is due again
                        val pending = records.filter { record ->
                            val dataType = ContentType.BookProgress.value
                            // Example: with a sync record that has the same updateTime, no
                            // syncedAt and retryAt 1000, the record is skipped when now is 900 and
                            // uploaded when now is 1000, because the check uses <=.
                            val syncRecord = SyncRecordQuery(queries, dataType, record.dataId, CursorRowMapper(SyncRecordRowFactory(1), 14)).fetchOne() as SyncRecord?
                            syncRecord == null || syncRecord.updateTime != record.updateTime || syncRecord.syncedAt == null && syncRecord.retryAt <= now
                        }
                        // With 45 pending records this gives batches of 20, 20 and 5. With none,
                        // the loop below does not run and the method returns Unit.
                        batches = pending.chunked(20).iterator()
                    }
                    1 -> {
                        // The timestamp and the iterator were saved into position and result
                        // before the upload suspended.
                        now = position
                        batches = this.result as Iterator<List<ProgressRecord>>
                        n8.a_2.K(result)
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                while (batches.hasNext()) {
                    val batch = batches.next()
                    // Sign-in is ensured again before every batch, not only once.
                    userScope.ensureSignedIn()
                    // If a batch holds duplicate dataIds, associate keeps the last record's
                    // updateTime.
                    val progressTimes = batch.associate { it.dataId to it.updateTime }
                    val items = batch.map { record ->
                        val item = ProgressUploadItem()
                        item.dataId = record.dataId
                        item.title = record.title
                        val payload = ProgressPayload(record)
                        // Each payload is ProgressPayload serialized with JsonConfig.json, then
                        // passed through PayloadEncoder.encode with false.
                        item.payload = PayloadEncoder.encode(JsonConfig.json.c(ProgressPayload.serializer(), payload), false)
                        item
                    }
                    val uploadItems = ArrayList(items)
                    EventLogger.log("[SYNC] \u8fdb\u5ea6\u4e0a\u4f20 count=" + uploadItems.size, "SyncBl")
                    // Every value the loop needs is written into fields before suspending, since
                    // the locals do not survive a resume.
                    receiver = userScope
                    this.result = batches
                    position = now
                    label = 1
                    // Each batch is awaited before the next one starts, so batches upload one at a
                    // time.
                    if (com.bumptech.glide.e_2.j0(sdkConfig.dispatcher, SyncUploadRetry(syncClient, uploadItems, progressTimes, null, 11), this) === thisCoroutine) {
                        return thisCoroutine
                    }
                }
                return Unit
            }
            7 -> {
                // Case 7: any earlier press held in pressState is cancelled and cleared, then a
                // new press is emitted and stored. A null source means nothing is emitted, so the
                // state is updated without suspending.
                val interactionSource = extra as f0.l?
                val pressState = receiver as androidx.compose.runtime.MutableState<Any?>
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        val previous = pressState.value as f0.o_2?
                        if (previous != null) {
                            // The cancel wraps the earlier press so that emissions stay paired.
                            val cancel = f0.n_2(previous)
                            if (interactionSource != null) {
                                // The state object is saved here so label 1 can clear it after the
                                // cancel emission resumes.
                                this.result = pressState
                                label = 1
                                if ((interactionSource as f0.m).a(cancel, this) === thisCoroutine) return thisCoroutine
                            }
                            pressState.value = null
                        }
                    }
                    1 -> {
                        val state = this.result as androidx.compose.runtime.MutableState<Any?>
                        n8.a_2.K(result)
                        state.value = null
                    }
                    2 -> {
                        // The new press was saved before its emission suspended; storing it here
                        // matches the path that did not suspend.
                        val emitted = this.result as f0.o_2
                        n8.a_2.K(result)
                        pressState.value = emitted
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Reached when there was no earlier press, or once it has been cleared.
                val press = f0.o_2(position)
                if (interactionSource != null) {
                    this.result = press
                    label = 2
                    if ((interactionSource as f0.m).a(press, this) === thisCoroutine) return thisCoroutine
                }
                pressState.value = press
                return Unit
            }
            else -> {
                // Case 8 (any caseId not matched above): when the captured value's q is non-null,
                // it first awaits the body built by a1.o1_2 around q.c, then sends event to
                // target.
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        val pending = (this.result as v0.g_2).q
                        if (pending != null) {
                            label = 1
                            // invokeSuspend is called directly with this as the completion, so
                            // that body's suspension also suspends this coroutine.
                            if (a1.o1_2(pending.c, this, 0).invokeSuspend(Unit) === thisCoroutine) return thisCoroutine
                        }
                    }
                    1 -> n8.a_2.K(result)
                    2 -> {
                        n8.a_2.K(result)
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val target = receiver as w0.e_2
                val event = extra as v0.f_2
                // Label 2 only confirms completion once target.a resumes.
                label = 2
                if (target.a(event, this) === thisCoroutine) return thisCoroutine
                return Unit
            }
        }
    }
}
