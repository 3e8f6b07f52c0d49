/*
 * A single Function0 that picks one small action by its integer kind and applies it to the two
 * captured values. Each branch casts first and second to the types it expects, so a kind paired
 * with the wrong objects fails with ClassCastException when invoked, not when constructed. The
 * runnable's own fields are read-only; any shared state (counters, once-flags, caches, timestamps)
 * lives in the captured objects. Branches return Unit or a computed value, such as a Boolean, a
 * diagnostic record or a delegated call's result, and an unknown kind throws
 * IllegalArgumentException.
 */
package com.pelnetec.talnenia.tools.download

import app.tts4.BaseActivity
import app.analytics.TrackingLambda
import app.analytics.TtsDiagnosticBook
import android.os.SystemClock
import android.view.ViewTreeObserver
import com.pelnetec.talnenia.drm.DrmDispatchFunction
import com.pelnetec.talnenia.ui.reader.readium.ByteLruCache
import com.pelnetec.talnenia.ui.reader.readium.FrameCommitCallbacks
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.store.ProductActiveActivity
import com.pelnetec.talnenia.entity.NoteEntity
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.ensureActive
import v9.Logger2 as Logger
import app.store.PayPalPaymentManager
import app.reader5.ReaderViewportSnapshot
import tts2.TtsSettings
import app.shelf2.GroupManageMenuItem
import app.shelf2.ShelfFilter
import app.shelf2.ShelfItemAction
import entity.store.serializers.Book
import app.tts2.TimestampHolder
import tts.TtsPlaybackController
import app.vault.UserScope

/**
 * Runs one of several small callbacks, chosen by [kind], on the two captured values.
 */
internal class MultiTaskRunnable(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : Function0<Any?> {
    @Suppress("LongMethod", "CyclomaticComplexMethod")
    override fun invoke(): Any? {
        when (kind) {
            // Forwards the second value to the tracking lambda.
            5 -> {
                (first as TrackingLambda).invoke(second)
                return Unit
            }
            
            8 -> {
                val counter = first as AtomicInteger
                val ctx = second as kotlinx.coroutines.CoroutineScope
                // The counter is incremented before the activity check, so an attempt is counted
                // even when ensureActive then throws CancellationException for a cancelled scope.
                counter.incrementAndGet()
                ctx.coroutineContext.ensureActive()
                return Unit
            }
            
            // Returns whatever unregisterFrameCommit returns, for the given observer and runnable.
            9 -> return FrameCommitCallbacks.unregisterFrameCommit(first as ViewTreeObserver, second as Runnable)
            
            11 -> {
                val once = first as AtomicBoolean
                val gate = second as DrmDispatchFunction
                // compareAndSet lets the gate run at most once across every runnable sharing this
                // AtomicBoolean, even under concurrent calls.
                if (once.compareAndSet(false, true)) gate.invoke()
                return Unit
            }
            
            12 -> {
                val activity = first as ReadiumReaderActivity
                val snap = second as ReaderViewportSnapshot
                // Returns the result of restoreViewport, called with the snapshot's href and
                // progression.
                return activity.restoreViewport(snap.primaryHref, snap.progression)
            }
            
            13 -> {
                val activity = first as ReadiumReaderActivity
                val note = second as NoteEntity
                // The background sync is started before the note's page decorations are refreshed.
                activity.syncNotesInBackground()
                activity.refreshDecorations(note.pagePath)
                Logger.log(
                    "ReadiumReaderActivity",
                    "[READER] 笔记本地删除完成，刷新装饰并后台同步 href=${note.pagePath}",
                )
                return Unit
            }
            
            14 -> {
                val cache = first as ByteLruCache
                val cacheKey = second as String
                // Removal, size accounting and the eviction count change together under the cache
                // lock; a missing key returns Unit and leaves all counts untouched. Example:
                // currentSize 1000 and an entry of size 200 give 800 and one more eviction.
                val bytes = synchronized(cache) {
                    val removed = cache.entries.remove(cacheKey) ?: return Unit
                    cache.currentSize -= removed.size
                    cache.evictions++
                    removed
                }
                // evict is called after the lock is released, with the removed entry.
                cache.evict(bytes)
                return Unit
            }
            
            15 -> {
                // The cast to a function type checks only that first is a one-argument function;
                // its parameter type is not verified here.
                val host = first as (ShelfFilter) -> Unit
                host.invoke(second as ShelfFilter)
                return Unit
            }
            
            16 -> {
                val callback = first as (ShelfItemAction) -> Unit
                callback.invoke(second as ShelfItemAction)
                return Unit
            }
            
            17 -> {
                val host = first as (GroupManageMenuItem) -> Unit
                host.invoke(second as GroupManageMenuItem)
                return Unit
            }
            
            25 -> {
                val ctx = first as TimestampHolder
                val action = second as () -> Unit
                val ts = SystemClock.elapsedRealtime()
                // Throttle on the monotonic clock: with a last run at 1000 ms, a call at 1250 is
                // skipped and keeps 1000, while a call at 1300 runs and stores 1300.
                if (ts - ctx.timestamp >= 300) {
                    ctx.timestamp = ts
                    action.invoke()
                }
                return Unit
            }
            
            26 -> {
                val player = first as TtsPlaybackController
                val settings = second as TtsSettings
                val resourceId = player.bookId
                // The file id is taken only from a snapshot for the same resource as the player's
                // book; otherwise an empty string is used.
                val fileId = settings.loadActiveSessionSnapshot()
                    ?.takeIf { it.resourceId == resourceId }
                    ?.fileId
                    ?: ""
                return TtsDiagnosticBook(resourceId, fileId)
            }
            
            27 -> {
                val scope = first as UserScope
                val manager = second as PayPalPaymentManager
                // && short-circuits, so the host activity is not checked when the scope is no
                // longer current; a host that is not a BaseActivity throws ClassCastException.
                return scope.isCurrent() &&
                    !(manager.host as BaseActivity).isDestroyed() &&
                    !(manager.host as BaseActivity).isFinishing()
            }
            
            28 -> {
                val activity = first as ProductActiveActivity
                val book = second as Book
                // A null items list skips the removal, but the adapter is still notified.
                activity.activityAdapter.items?.remove(book)
                activity.activityAdapter.notifyDataSetChanged()
                return Unit
            }
            
            else -> throw IllegalArgumentException("Unknown MultiTaskRunnable kind: $kind")

        }
    }
}
