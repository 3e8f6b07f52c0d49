/*
 * Picks one of nine suspend bodies by state, and each body casts the untyped slots owner, input,
 * extra and holder to the types it needs. The bodies bind and cache an account session, find a
 * note by key, build a reader locator, and open a ZIP container over a readable source. They also
 * run an archive transaction, wire engine callbacks, report an error, launch panel and engine
 * tasks, and publish engine objects into holders. Slots of the wrong type throw
 * ClassCastException, except in state 6, which swallows it.
 */
package com.pelnetec.talnenia.tools.download

import archive.ArchiveRepository
import channel.BufferedChannel
import channel.CachingChannel
import channel.ReadableChannel
import channel.ZipEntryContainer
import com.pelnetec.talnenia.ui.reader.readium.ReaderLambda2
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.TextAnchor
import database.ArchiveDatabase
import engine.EngineSource
import engine.EngineTask
import drm.TrialGate
import epoch.loadEpochRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import lambda.FunctionAdapter
import lambda.PairFunctionAdapter
import model.ErrorCategory
import motion.MotionState
import direction.ChapterItem as Link
import direction.Locator
import direction.Publication
import panel.PanelState
import panel.PanelTask
import pointer.PointerTarget
import presenter.EngineController
import presenter.EngineRenderer
import presenter.EngineStatus
import app.image.SessionCoordinator
import resource.ResourceSource
import app.tts4.SdkInitializer
import source.ReadableSource
import sql.runInTransaction
import state.ValueHolder
import app.locator.TextMatcher
import app.vault.UserScope

/** 类型: 挂起 lambda */
class DownloadCoroutine2(
    private val state: Int,
    val owner: Any?,
    val input: Any?,
    val extra: Any?,
    val holder: Any?
) {
    /**
     * Any state outside 0 to 7, negatives included, falls through to step8.
     */
    suspend fun run(): Any? = when (state) {
        0 -> step0()
        1 -> step1()
        2 -> step2()
        3 -> step3()
        4 -> step4()
        5 -> step5()
        6 -> step6()
        7 -> step7()
        else -> step8()
    }

    /**
     * Binds the user scope to a shelf, loads its epoch record with the gate, and stores the result
     * in the holder session's cache. A missing shelf or record gives false; otherwise the result
     * is the loaded runner's readiness.
     */
    private suspend fun step0() = run {
                (owner as SessionCoordinator).userInfoRepo.bindShelf(input as UserScope)
                    ?.let { u -> loadEpochRecord(u, extra as TrialGate, null) }
                    ?.also { session -> (holder as DownloadSession3).cachedSession.state = session }
                    ?.isReady()
                    ?: false
            }

    private suspend fun step1() = run {
                val act = input as ReadiumReaderActivity
                val bookId = extra as String
                val normalizedTargetKey = holder as String
                // 查询失败时按空列表处理
                val notes = runCatching {
                    SdkInitializer.noteStore().getNoteList(Int.MAX_VALUE, act.resourceId, bookId)
                }.getOrNull() ?: emptyList()
                // Notes with a null or empty key match on a built key of the form
                // "note-<localId>", so a target key of "note-42" finds a keyless note whose
                // localId is 42. The first match wins; with no match the result is null.
                notes.firstOrNull { n ->
                    val raw = n.key?.takeIf { s -> s.isNotEmpty() }
                        ?: "note-${n.localId}"
                    raw == normalizedTargetKey
                }
            }

    /**
     * The result is null when the publication gives no locator for the link.
     */
    private suspend fun step2() = run {
                val target = holder as TextAnchor
                (owner as Publication)
                    .locatorFromLink(input as Link)
                    ?.let { loc ->
                        val act = extra as ReadiumReaderActivity
                        val offsetMapper = act.offsetMapper
                        val text = offsetMapper?.chapterText(input.href.toString())
                        // A missing or empty chapter text keeps the link's locator unchanged.
                        val baseLocator = if (text.isNullOrEmpty()) loc else {
                            // For example, offset 500 in a 300-character chapter becomes 300, and
                            // an offset of -5 becomes 0.
                            val safeLength = target.offset.coerceIn(0, text.length)
                            val progression = TextMatcher.clampedRatio(safeLength, text.length)
                            loc.copyWithLocations(progression = progression)
                        }
                        // A blank highlight adds no text context at all. An empty "before" is
                        // passed as null.
                        val highlight = target.highlight
                            .takeIf { s -> !s.isBlank() }
                            ?.let { Locator.Text(before = target.before.takeIf { s -> s.isNotEmpty() }, highlight = it) }
                        if (highlight != null) baseLocator.copy(text = highlight) else baseLocator
                    }
            }

    @Suppress("UNCHECKED_CAST")
    private suspend fun step3() = run {
                val channel = ReadableChannel(owner as ReadableSource, input as (Any?) -> Any?)
                val size = channel.size()
                // Files under 5242880 bytes (5 MiB) get a buffer starting at position 0. Larger
                // files pre-read their last 65557 bytes.
                val seekable = if (size < 5242880L) {
                    BufferedChannel(channel, 0L)
                } else {
                    // 大文件：预先把文件尾部（中央目录所在区域）读入缓冲
                    val tailStart = size - 65557
                    // For example, a size of 10,000,000 puts tailStart at 9,934,443. This branch
                    // needs at least 5242880 bytes, so the start is never negative.
                    val tail = BufferedChannel(channel, tailStart)
                    // The clear, position, read and flip steps run under the buffer's lock so that
                    // other code holding that lock can't interleave with them. Flip leaves the
                    // tail bytes readable from the start of the buffer.
                    synchronized(tail.lock) {
                        val buffer = tail.buffer
                        buffer.clear()
                        channel.position(tailStart)
                        channel.read(buffer)
                        buffer.flip()
                    }
                    CachingChannel(tail)
                }
                val zipFile = org.readium.r2.shared.util.zip.compress.archivers.zip.x_2(seekable)
                val scheme = (owner as? ResourceSource)?.sourceUrl?.scheme
                // Sources whose URL scheme is "content" pass 5242880 to the container and all
                // others pass 0. An owner that is not a ResourceSource has no scheme and also gets
                // 0.
                ZipEntryContainer(zipFile, if (scheme == "content") 5242880 else 0)
            }

    private suspend fun step4() = run {
                val server = owner as ArchiveRepository
                val url = input as String
                val session = server.findSession(url)
                val candidates = extra as List<*>
                val originalArchiveId = holder as String
                // The candidates and the original archive id are handled inside one transaction
                // over the session's database queries, and the result is cast to a list.
                runInTransaction(
                    (session.b as ArchiveDatabase).queries,
                    ReaderLambda2(candidates, session, originalArchiveId, 14)
                ) as List<*>
            }

    private suspend fun step5() = run {
                // Callbacks are installed only when the holder currently contains a controller;
                // otherwise the body just returns Unit.
                val controller = (owner as ValueHolder).getValue() as EngineController?
                if (controller != null) {
                    val provider = input as Function1<*, *>
                    val activityProvider = extra as Function2<*, *, *>
                    val sessionProvider = holder as Function4<*, *, *, *>
                    controller.callbacks = io.sentry.android.sqlite.SdkRepository(
                        FunctionAdapter(16, provider),
                        PairFunctionAdapter(activityProvider, 14, 0.toByte()),
                        com.stripe.android.paymentsheet.paymentdatacollection.ach.j_2(5, sessionProvider)
                    )
                }
                Unit
            }

    private suspend fun step6() = run {
                // Exceptions from the casts or from the reporter never reach the caller, and the
                // body returns Unit either way.
                try {
                    val dbRef = owner as kotlin.jvm.internal.z_2
                    val providerKey = input as ErrorCategory?
                    val driver = extra as Throwable?
                    val sessionId = holder as String?
                    SdkInitializer.requireSdk().errorReporter.report(dbRef.a, providerKey, driver, sessionId)
                } catch (ignored: Exception) {
                }
                Unit
            }

    private suspend fun step7() = run {
                val scope = owner as CoroutineScope
                val dbProvider = input as PointerTarget
                val view = extra as PanelState
                val sdkReference = holder as MotionState
                // Both tasks start UNDISPATCHED, so each one runs on the calling thread until its
                // first suspension before launch returns. The panel task starts first.
                scope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = PanelTask(dbProvider, view, null, 0)
                )
                scope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = EngineTask(dbProvider, sdkReference, null, 4)
                )
                Unit
            }

    private suspend fun step8() = run {
                val dbProvider = (owner as EngineSource).current()
                // Nothing is published when the source has no current engine. Otherwise a
                // controller, a renderer and a status are each built over the same engine and
                // stored in the three holders in that order.
                if (dbProvider != null) {
                    val loginPresentationState = input as ValueHolder
                    val sdk = extra as ValueHolder
                    val storage = holder as ValueHolder
                    loginPresentationState.setValue(EngineController(dbProvider, null))
                    sdk.setValue(EngineRenderer(dbProvider, null))
                    storage.setValue(EngineStatus(dbProvider))
                }
                Unit
            }
}
