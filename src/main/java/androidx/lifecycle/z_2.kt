/*
 * Packs many small suspend lambdas into one class: the integer a picks which body invokeSuspend
 * runs, and b and c hold the two captured values. invoke builds a fresh instance through create
 * and then runs invokeSuspend with Unit as the resume value. Most bodies first rethrow a failed
 * resume value with throwOnFailure and then cast b and c to the types that body expects. No body
 * passes its own continuation to another call, so each one runs to completion in a single step and
 * returns its result directly. The bodies cover reader work such as viewport data, anchor text,
 * CSS pushes and taps, plus download setup, account removal, freshness checks and a cancellable
 * blocking call.
 */
package androidx.lifecycle

import app.callbacks.CoroutineTaskContinuation
import app.callbacks.SuspendTask
import app.callbacks.SwitchFunction0
import app.holder.ReaderSupport
import app.analytics.FlagAction
import app.analytics.LambdaDispatcher
import app.analytics.QuoteShareTelemetry
import app.analytics.StringPairAction
import ui.toast.ToastUtils
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DownloadManager2
import com.pelnetec.talnenia.tools.download.DownloadPermissionStore
import com.pelnetec.talnenia.tools.download.DownloadReporter
import com.pelnetec.talnenia.tools.download.DownloadSession
import com.pelnetec.talnenia.tools.download.DownloadStarted
import com.pelnetec.talnenia.ui.reader.quote.QuoteImageEditorActivity
import com.pelnetec.talnenia.ui.reader.readium.CallbackHolder
import com.pelnetec.talnenia.ui.reader.readium.LoadedViewportData
import com.pelnetec.talnenia.ui.reader.readium.LookupStringSupplier
import com.pelnetec.talnenia.ui.reader.readium.Page
import com.pelnetec.talnenia.ui.reader.readium.PageFlowMapper
import com.pelnetec.talnenia.ui.reader.readium.PublicationStateReader
import com.pelnetec.talnenia.ui.reader.readium.ReaderContentSource
import com.pelnetec.talnenia.ui.reader.readium.ReaderFlowOperator
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.ReadiumTarget
import com.pelnetec.talnenia.ui.service.SyncDataService
import tts2.ShelfSnapshot
import kotlin.coroutines.jvm.internal.SuspendLambda
import dy.TraceSpan
import app.entity.AuthError
import app.entity.AuthErrorReason
import app.entity.AuthErrorSource
import app.entity.AuthStatus
import app.entity.BookEntity
import com.pelnetec.talnenia.entity.NoteEntity
import app.entity.SessionAuthResult
import g1.SnapshotUtils
import g1.StateHolder
import app.vault.UserScope
import direction.ChapterKey
import direction.ChapterRequest
import direction.ChapterResolver
import app.bridge.ReaderTapHandler
import app.tts4.ErrorReporter2
import app.tts4.GlobalTtsOverlay
import app.tts4.SdkInitializer
import app.sync3.FetchShelfFilter
import app.sync3.SessionManager
import app.sync3.ShelfRepository as UserRepository
import mz.NoOpValueCallback
import mz.PointFDto
import mz.ReaderWebViewHolder
import mz.StateValue
import mz.TapHandlerHolder
import app.util7.ResultSupport
import app.contact.ErrorMapper
import app.progress.StateEntry
import app.progress.StateSource
import org.readium.r2.navigator.R2BasicWebView
import app.coroutine.PublicationSource
import store.LoadedRow
import store.StringKeyRow
import pt.RandomSource
import app.dispatch5.ReadiumCssState
import qx.JsonCodec
import s3.PackedOffset
import s5.SetHolder
import entity.store.serializers.LicenseType
import t5.OptionalValue
import t5.SettingKey
import kotlinx.coroutines.CoroutineScope
import tw.CoroutineUtils
import tw.InterruptibleState
import app.navigator.TapEvent
import v9.Logger2
import ww.FlowOps
import xh.Clock
import app.quote2.QuoteStyleSelection
import app.reader5.ExtractedResult
import app.reader5.HtmlTagScanner
import app.reader5.ReaderViewportSnapshot
import app.diagnostics2.DelegatingEventLogger
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.EventRecorder
import app.diagnostics2.EventSink
import app.diagnostics2.LogLevel2
import app.diagnostics2.ReportType
import app.diagnostics2.ResultKind
import kotlin.coroutines.Continuation
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException

class z_2 : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Selects the body that invokeSuspend runs. It is fixed at construction and copied unchanged
     * into every instance that create builds.
     */
    @JvmField
    val a: Int

    /**
     * First captured value. It is mutable because create overwrites it with the invocation
     * argument for the indices that take one.
     */
    @JvmField
    var b: Any?

    @JvmField
    val c: Any?

    constructor(b: Any?, c: Any?, completion: Continuation<Any?>?, a: Int) : super(2, completion) {
        // Used by create for lambdas whose captures are both already known. The a argument comes
        // last, after the continuation.
        this.a = a
        this.b = b
        this.c = c
    }

    /**
     * b starts as null here. create then fills it with the argument passed to invoke.
     */
    constructor(c: Any?, completion: Continuation<Any?>?, a: Int) : super(2, completion) {
        this.a = a
        this.b = null
        this.c = c
    }

    // Lambdas that receive their first value as an argument keep it in the new instance; the others reuse both captures.
    override fun create(value: Any?, completion: Continuation<*>): Continuation<*> =
        when (a) {
            // Only these indices read b as a per-call argument, for example the CoroutineScope in
            // bodies 0, 3, 11 and 27. Every other index ignores value and copies b unchanged.
            0, 3, 4, 5, 9, 11, 17, 18, 25, 26, 27 ->
                z_2(c, completion as Continuation<Any?>, a).also { it.b = value }
            else -> z_2(b, c, completion as Continuation<Any?>, a)
        }

    /**
     * Each call builds a fresh instance, so concurrent invocations never share the mutable b.
     * Running it with Unit makes throwOnFailure pass straight through.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as z_2).invokeSuspend(Unit)

    /**
     * Pushes the merged Readium CSS properties into the reader web view. When the holder is null,
     * nothing is sent.
     */
    private fun d(value: Any?) {
        ResultSupport.throwOnFailure(value)
        val css = b as ReadiumCssState
        // With Map plus, the right-hand map wins on duplicate keys. A property set in both maps
        // therefore takes the override value.
        val v = css.defaults.properties() + css.overrides.properties()
        val holder = (c as StateHolder).value as ReaderWebViewHolder?
        if (holder != null) {
            val sb = StringBuilder("[")
            for (entry in v.entries) {
                val key = entry.key as String
                val value = entry.value as String?
                val vStr = (value ?: "").replace("\\", "\\\\").replace("\"", "\\\"")
                // Each entry becomes a JavaScript pair, for example key --USER__fontSize with
                // value 1.2rem gives ["--USER__fontSize", "1.2rem"],. The trailing comma is legal
                // in a JavaScript array literal.
                sb.append("[\"").append(key).append("\", \"").append(vStr).append("\"],")
            }
            sb.append("]")
            // With no properties, the script is readiumcss.setProperties(new Map([]));.
            val jsCode = "readiumcss.setProperties(new Map(" + sb.toString() + "));"
            holder.webView.evaluateJavascript(jsCode, NoOpValueCallback())
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (a) {
            0 -> {
                ResultSupport.throwOnFailure(result)
                val b1 = b as CoroutineScope
                val c1 = c as LifecycleCoroutineScopeImpl
                val lifecycle = c1.lifecycle
                // Lifecycle states are ordered DESTROYED below INITIALIZED. So the observer is
                // added in every state except DESTROYED, and in that state the scope's context is
                // cancelled instead.
                if ((lifecycle as LifecycleRegistry).currentState.compareTo(Lifecycle.State.INITIALIZED) >= 0) {
                    lifecycle.addObserver(c1)
                } else {
                    CoroutineUtils.cancel(b1.coroutineContext, null)
                }
                return kotlin.Unit
            }
            1 -> {
                ResultSupport.throwOnFailure(result)
                val tracing = QuoteShareTelemetry.tracing
                val b1 = b as QuoteImageEditorActivity
                val a5 = b1.request.resourceId
                val c1 = c as QuoteStyleSelection
                // This holds the actual work. Its result is returned whether or not tracing is
                // active.
                val c2 = SwitchFunction0(8, b1, c1)
                val recorder = tracing.b as EventRecorder
                val clock = tracing.c as Clock
                // A delegating logger is unwrapped, so the enabled check and the span use the
                // underlying recorder.
                val r1 = if (recorder is DelegatingEventLogger) recorder.delegate else recorder
                val engine = if (!r1.enabled) {
                    null
                } else {
                    // Eight zero-padded hex digits from a random int. For example, 255 gives
                    // 000000ff and -1 gives ffffffff.
                    val executionId = String.format("%08x", RandomSource.Default.nextInt())
                    val startTime = clock.now()
                    TraceSpan(executionId, startTime, clock, r1)
                }
                return if (engine == null) {
                    // Without an enabled recorder, the work runs with no events recorded.
                    c2.invoke()
                } else {
                    val c4 = DiagnosticContext(resourceId = a5)
                    val id = c1.style.id
                    val summary = c1.summary()
                    engine.record("reader.quote_share.started", ReportType.EVENT, LogLevel2.INFO, c4, StringPairAction(id, summary, 1))
                    try {
                        val o = c2.invoke()
                        val resultKind = ResultKind.SUCCESS
                        engine.record("reader.quote_share.finished",
                            resultKind.kind, resultKind.level, c4,
                            LambdaDispatcher(id, summary, resultKind, engine, "render#export", 0))
                        o
                    } catch (e: Exception) {
                        val resultKind2 = ResultKind.FAILURE
                        engine.record("reader.quote_share.finished",
                            resultKind2.kind, resultKind2.level, c4,
                            LambdaDispatcher(id, summary, resultKind2, engine, "render#export", 0))
                        throw e
                    }
                }
            }
            2 -> {
                ResultSupport.throwOnFailure(result)
                // Wires a new download manager to the session. The manager is stored on the
                // session before the background task is launched and before configure and the
                // DownloadStarted emission, and the manager is then returned.
                val store = DownloadPermissionStore(b as ReaderSupport)
                val c1 = c as DownloadSession
                val scope = c1.scope
                val resolver = DownloadReporter(c1)
                val mgr = DownloadManager2(store, scope, resolver)
                c1.manager = mgr
                CoroutineUtils.launch(c1.scope, null, null, SuspendTask(mgr, c1, null, 17), 3)
                mgr.configure(c1.options.settings)
                mgr.events.tryEmit(DownloadStarted)
                return mgr
            }
            3 -> {
                val b1 = b as CoroutineScope
                ResultSupport.throwOnFailure(result)
                val c1 = c as PublicationSource
                // Turns the publication state into a snapshot flow, maps it, and collects it in
                // the scope passed as b. The job lives until that scope is cancelled.
                val c6 = SnapshotUtils.snapshotFlow(PublicationStateReader(c1, 1))
                val b10 = CoroutineTaskContinuation(c1, null, 5)
                FlowOps.launchIn(PageFlowMapper(6, c6, b10), b1)
                return kotlin.Unit
            }
            4 -> {
                val b1 = b as Pair<*, *>
                ResultSupport.throwOnFailure(result)
                val a3 = b1.first as List<*>
                val b2 = b1.second as Boolean
                val c1 = c as List<*>
                // True only when the flag in the pair is set and the pair's list differs from c by
                // element equality. Identical contents give false even when the list instances
                // differ.
                return b2 && a3 != c1
            }
            5 -> {
                val b1 = b as ReaderViewportSnapshot
                ResultSupport.throwOnFailure(result)
                val c1 = c as ReaderFlowOperator
                val b2 = b1.currentSlice()
                var b3: Page? = null
                val b4 = b2?.href
                // When there is no current slice or it has no href, currentPage is cleared to null
                // rather than left at the previous page.
                if (b2 != null && b4 != null) {
                    b3 = c1.pageIndex.findPage(b4)
                }
                c1.currentPage = b3
                return kotlin.Unit
            }
            6 -> {
                ResultSupport.throwOnFailure(result)
                val b1 = b as ReadiumReaderActivity
                // Results are replaced and the selection cleared before the refresh, so the
                // refresh never sees a selection pointing into the old list.
                b1.loadedResults = c as ArrayList<Any?>
                b1.selectedResult = null
                b1.refreshResults()
                return kotlin.Unit
            }
            7 -> {
                ResultSupport.throwOnFailure(result)
                return (b as ReaderContentSource).runForResource(c as String?, LookupStringSupplier((b as ReaderContentSource), c as String?, 1))
            }
            8 -> {
                ResultSupport.throwOnFailure(result)
                return (b as ChapterResolver).resolve(c as ChapterRequest)
            }
            9 -> {
                val b1 = b as ChapterKey?
                ResultSupport.throwOnFailure(result)
                // Plain equality of two nullable keys, so two nulls compare as equal.
                return b1 == (c as ChapterKey?)
            }
            10 -> {
                // Finds display text for a link target inside its resource's HTML. It returns null
                // when there is no content source, the HTML cannot be read, the anchor is blank,
                // or no candidate yields non-blank text.
                val c1 = c as ReadiumTarget
                ResultSupport.throwOnFailure(result)
                val source = (b as ReadiumReaderActivity).contentSource
                if (source != null) {
                    val html = source.readHtml(c1.href)
                    if (html != null) {
                        val anchorId = c1.anchorId
                        if (!anchorId.isBlank()) {
                            // Opening tag of the element whose id is the anchor, written with either quote.
                            var anchorTag: Int? = null
                            // Double quotes are tried first. If id="x" is not found, id='x' is
                            // tried, and the opening tag is taken as the nearest '<' before the id
                            // attribute.
                            for (quote in charArrayOf('"', '\'')) {
                                val idIndex = html.indexOf("id=$quote$anchorId$quote")
                                if (idIndex >= 0) {
                                    val tagIndex = html.lastIndexOf('<', idIndex)
                                    if (tagIndex >= 0) {
                                        anchorTag = tagIndex
                                        break
                                    }
                                }
                            }
                            if (anchorTag != null) {
                                // First choice is the text at the anchor's own tag, trimmed.
                                val anchorText = HtmlTagScanner.textAt(anchorTag, html)
                                if (anchorText != null && !anchorText.isBlank()) {
                                    return ExtractedResult(anchorText.trim(), HtmlTagScanner.offsetAt(anchorTag, html))
                                }
                                // Later searches start at the '>' that closes the anchor's opening
                                // tag. If the tag is never closed, no fallback runs and the result
                                // is null.
                                val closeIndex = html.indexOf('>', anchorTag)
                                val tagEnd: Int? = if (closeIndex < 0) null else closeIndex
                                if (tagEnd != null) {
                                    var searchFrom = tagEnd
                                    while (true) {
                                        // Next epub:type attribute after the anchor that lists one of the wanted types.
                                        var typed: Int? = null
                                        // The attribute name match ignores case. The value tokens
                                        // are lowercased with Locale.ROOT before being compared
                                        // against epubTypes.
                                        var typeIndex = html.indexOf("epub:type=", searchFrom, true)
                                        while (typeIndex >= 0) {
                                            // Ten is the length of epub:type=, so this index is
                                            // the quote character. For example, when the attribute
                                            // starts at 100, the quote is at 110 and the value
                                            // starts at 111.
                                            val quoteIndex = typeIndex + 10
                                            val quote = html.getOrNull(quoteIndex)
                                            if (quote != null && (quote == '"' || quote == '\'')) {
                                                val valueStart = typeIndex + 11
                                                val valueEnd = html.indexOf(quote, valueStart)
                                                // Skips empty values and values with no closing
                                                // quote, where indexOf returns -1. The search then
                                                // resumes just past this attribute.
                                                if (valueEnd > valueStart) {
                                                    val tokens = html.substring(valueStart, valueEnd)
                                                        .lowercase(Locale.ROOT)
                                                        .split(' ', '\t')
                                                    if (tokens.any { it in HtmlTagScanner.epubTypes }) {
                                                        typed = typeIndex
                                                        break
                                                    }
                                                }
                                            }
                                            typeIndex = html.indexOf("epub:type=", quoteIndex, true)
                                        }
                                        var typedTag: Int? = null
                                        if (typed != null) {
                                            val tagIndex = html.lastIndexOf('<', typed)
                                            if (tagIndex < 0) {
                                                // A typed attribute with no '<' before it cannot be
                                                // attributed to a tag. The outer loop then restarts
                                                // its search ten characters past it. This continue
                                                // is the only path that repeats the outer loop.
                                                searchFrom = typed + 10
                                                continue
                                            }
                                            typedTag = tagIndex
                                        }
                                        val typedText = if (typedTag != null) HtmlTagScanner.textAt(typedTag, html) else null
                                        if (typedText != null && !typedText.isBlank()) {
                                            return ExtractedResult(typedText.trim(), HtmlTagScanner.offsetAt(typedTag!!, html))
                                        }
                                        // Last resort is the first <li tag after the anchor's tag
                                        // end. It is also reached when no typed attribute was
                                        // found or the typed tag had blank text.
                                        val listItem = HtmlTagScanner.indexOfTag(tagEnd, html, "<li")
                                        if (listItem != null) {
                                            val itemText = HtmlTagScanner.textAt(listItem, html)
                                            if (itemText != null && !itemText.isBlank()) {
                                                return ExtractedResult(itemText.trim(), HtmlTagScanner.offsetAt(listItem, html))
                                            }
                                        }
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
                return null
            }
            11 -> {
                val b1 = b as CoroutineScope
                ResultSupport.throwOnFailure(result)
                (c as com.stripe.android.ui.core.elements.q_2).invoke(CallbackHolder(b1, 0))
                return kotlin.Unit
            }
            12 -> {
                ResultSupport.throwOnFailure(result)
                val b1 = b as ReadiumReaderActivity
                // Builds cached viewport data for the given resource hrefs.
                val c1 = c as Set<String>
                val a3 = emptyList<Any?>()
                val outcome = runCatching {
                    val c2 = b1.viewportConfig().requiresText
                    val source = b1.contentSource
                    // When the viewport requires text but no content source exists, null is
                    // returned.
                    if (!c2 || source != null) {
                        val repository = SdkInitializer.repository()
                        val resourceId = b1.resourceId
                        // If the query throws, the error is reported and rows stays an empty list.
                        // If the query returns null, the !! below throws, and runCatching captures
                        // that as a logged failure.
                        var rows: List<BookEntity>? = ArrayList()
                        try {
                            rows = (repository.first as UserRepository)
                                .query(FetchShelfFilter(resourceId, 0L, Long.MAX_VALUE, 2), true) as ArrayList<BookEntity>?
                        } catch (e1: Throwable) {
                            ErrorReporter2.report(e1)
                        }
                        val entities = rows!!
                        // Keyed by full href. An entity with href ch1.xhtml#p3 is counted here
                        // only if that exact string is in the set.
                        val anchorsByHref = entities
                            .filter { c1.contains(it.href) }
                            .groupBy { it.href }
                            .mapValues { entry -> entry.value.mapTo(LinkedHashSet<Any?>()) { it.anchor } }
                        val pageRanges = LinkedHashMap<String, List<*>>()
                        val textLengths = LinkedHashMap<String, Int>()
                        for (s2 in c1) {
                            // Text is read only when required. When it is not required, every
                            // resource ends up with length 0 and an empty page-range list, and
                            // loadPageRanges is never called.
                            val text = if (c2 && source != null) source.readText(s2) else null
                            if (c2 && text == null) {
                                // A return inside runCatching leaves invokeSuspend directly,
                                // because runCatching is inline. So this null result skips the
                                // error log below.
                                return null
                            }
                            val s4 = text ?: ""
                            textLengths[s2] = s4.length
                            pageRanges[s2] = if (s4.length == 0) a3 else b1.loadPageRanges(s2)
                        }
                        val anchors = c1.associateWith { anchorsByHref[it] ?: emptySet() }
                        // Keyed by resource, with the fragment stripped. ch1.xhtml#p3 is listed
                        // under ch1.xhtml when ch1.xhtml is in the set.
                        val hrefsByResource = entities
                            .filter { c1.contains(it.href.substringBefore('#')) }
                            .groupBy { it.href.substringBefore('#') }
                            .mapValues { entry -> entry.value.mapTo(LinkedHashSet<String>()) { it.href } }
                        // Every requested href gets an entry, defaulting to the empty list.
                        val ranges = c1.associateWith { pageRanges[it] ?: a3 }
                        LoadedViewportData(anchors, hrefsByResource, ranges, textLengths)
                    } else {
                        return null
                    }
                }
                val error = outcome.exceptionOrNull()
                // Any thrown error is logged with the activity tag and turns the result into null
                // instead of propagating.
                if (error != null) {
                    Logger2.error("ReadiumReaderActivity",
                        "[READER] \u89c6\u53e3\u6570\u636e\u7f13\u5b58\u52a0\u8f7d\u5931\u8d25: $error")
                }
                return outcome.getOrNull()
            }
            13 -> {
                ResultSupport.throwOnFailure(result)
                val saved = SdkInitializer.repository().saveNote(b as NoteEntity)
                EventSink.record("reader.note.save", (c as DiagnosticContext), FlagAction(8, saved))
                return kotlin.Unit
            }
            14 -> {
                ResultSupport.throwOnFailure(result)
                return (b as ReadiumReaderActivity).prepareViewport(c as ReaderContentSource)
            }
            15 -> {
                ResultSupport.throwOnFailure(result)
                val s = b as SyncDataService
                // Compared by identity: only the job still stored in activeJob clears the field
                // and finishes the service. Completion of any other job changes nothing.
                if (s.activeJob === c) {
                    s.activeJob = null
                    s.finish("complete")
                }
                return kotlin.Unit
            }
            16 -> {
                ResultSupport.throwOnFailure(result)
                return SdkInitializer.repository().findResourceByKind(b as String, c as LicenseType)
            }
            17 -> {
                ResultSupport.throwOnFailure(result)
                (c as (Any?) -> Any?)(b)
                return kotlin.Unit
            }
            18 -> {
                ResultSupport.throwOnFailure(result)
                // True whenever b is non-null. Otherwise the result is whatever the call on c
                // returns.
                return if (b != null) true else (c as io.ktor.utils.io.n_2).p()
            }
            19 -> {
                ResultSupport.throwOnFailure(result)
                val holder = c as StateHolder
                val entry = (b as StateSource).current() as StateEntry?
                holder.value = if (entry != null) { StateValue(entry) } else { null }
                return kotlin.Unit
            }
            20 -> {
                ResultSupport.throwOnFailure(result)
                val b1 = requireNotNull((b as ShelfSnapshot).filePath)
                val b2 = SdkInitializer.database().downloads.find(c as String)
                val b3 = if (b2 == null) null else b2.localPath()
                // The download's local path is preferred only when it is non-blank and different
                // from the shelf path. For example, a local path of /a/x.epub against a shelf path
                // of /b/x.epub picks /a/x.epub.
                val b4 = b3 != null && !b3.isBlank() && b3 != b1
                val b5 = if (b4) b3!! else b1
                // The chosen path is returned only if it names an existing regular file. Otherwise
                // null is returned, with no fallback to the other path.
                return if (!b5.isBlank() && File(b5).isFile) b5 else null
            }
            21 -> {
                val b1 = c as GlobalTtsOverlay
                ResultSupport.throwOnFailure(result)
                // The toast appears only when the network is unavailable and the overlay's
                // activity is neither finishing nor destroyed.
                if ((b as UserScope).isNetworkUnavailable() && !b1.activity.isFinishing && !b1.activity.isDestroyed) {
                    ToastUtils.show(R.string.no_network_connect)
                }
                return kotlin.Unit
            }
            22 -> {
                ResultSupport.throwOnFailure(result)
                (b as (Any?) -> Any?)(c)
                return kotlin.Unit
            }
            23 -> {
                ResultSupport.throwOnFailure(result)
                val sync = (b as SessionManager).contactSync
                val userId = c as String
                val outcome: SessionAuthResult
                // An empty id fails immediately with a mapped InvalidOperation error, and the
                // store is never touched.
                if (userId.length == 0) {
                    outcome = SessionAuthResult(
                        AuthStatus.Failed,
                        errors = listOf(ErrorMapper.create(AuthErrorReason.InvalidOperation,
                            "\u5386\u53f2\u8d26\u53f7\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a"))
                    )
                } else {
                    outcome = try {
                        sync.store().remove(userId)
                        SessionAuthResult(AuthStatus.Succeeded, userId)
                    } catch (e1: Throwable) {
                        // simpleName is null for anonymous classes. In that case the error message
                        // falls back to an empty string, while the exception itself is kept as the
                        // cause.
                        val s1 = e1::class.simpleName
                        val s2 = s1 ?: ""
                        val errors = listOf(AuthError(AuthErrorSource.Database, AuthErrorReason.StorageFailed, message = s2, cause = e1))
                        SessionAuthResult(AuthStatus.Failed, userId, errors)
                    }
                }
                return outcome
            }
            24 -> {
                ResultSupport.throwOnFailure(result)
                // The JSON string in b is decoded into a point. Decoding runs even when no handler
                // is set.
                val point = JsonCodec.Default.decodeFromString(PointFDto.serializer(), b as String)
                val handler = (c as TapHandlerHolder).handler
                if (handler != null) {
                    // Both coordinates packed into one long, x in the high 32 bits.
                    val f1 = point.x.toRawBits().toLong()
                    val f2 = point.y.toRawBits().toLong()
                    // The mask is needed because toLong sign-extends. For y = -1.0f, whose bits
                    // are 0xBF800000, the unmasked long would overwrite x's high bits. For x =
                    // 1.0f and y = 2.0f, packed is 0x3F80000040000000.
                    val packed = (f1 shl 32) or (f2 and 0xFFFFFFFFL)
                    (handler.b as (Any?) -> Any?)(PackedOffset(packed))
                }
                return kotlin.Unit
            }
            25 -> {
                ResultSupport.throwOnFailure(result)
                val key = b as StringKeyRow?
                return key is LoadedRow && key.version <= (c as StringKeyRow).version
            }
            26 -> {
                ResultSupport.throwOnFailure(result)
                val cachedKeys = (b as OptionalValue).asMap().keys.map { (it as SettingKey).name }
                val params = c as Set<String>
                // Compared by identity, so only the shared ALL_KEYS instance means every key and
                // always yields true. Any other set yields true when any requested name is missing
                // from the cached keys, and an empty set yields false.
                if (params !== SetHolder.ALL_KEYS) {
                    return params.any { it !in cachedKeys }
                }
                return true
            }
            27 -> {
                ResultSupport.throwOnFailure(result)
                // Runs the blocking block on the current thread. A completion handler is
                // registered on the scope's job so that job completion can act on the running
                // thread.
                val scopeContext = (b as CoroutineScope).coroutineContext
                val block = c as Function0<*>
                try {
                    val state = InterruptibleState()
                    state.cancelHandle = CoroutineUtils.invokeOnCompletion(CoroutineUtils.job(scopeContext), true, state)
                    val updater = InterruptibleState.STATE_UPDATER
                    while (true) {
                        val current = updater.get(state)
                        if (current != 0) {
                            // A state of 0, 2 or 3 goes on to run the block. Any other value is
                            // passed to invalidState.
                            if (current != 2 && current != 3) {
                                InterruptibleState.invalidState(current)
                            }
                        } else if (!updater.compareAndSet(state, current, 0)) {
                            continue
                        }
                        try {
                            return block.invoke()
                        } finally {
                            // The interrupt state is cleared whether the block returns or throws.
                            state.clearInterrupt()
                        }
                    }
                } catch (e: InterruptedException) {
                    // An interrupt is surfaced as coroutine cancellation, keeping the
                    // InterruptedException as its cause.
                    throw CancellationException("Blocking call was interrupted due to parent cancellation").initCause(e)
                }
            }
            28 -> return d(result)
            else -> {
                ResultSupport.throwOnFailure(result)
                val wv = b as R2BasicWebView
                // Any index above 28 forwards the tap point to the web view's listener. It returns
                // false when there is no listener or the listener returns null.
                return (wv.listener as ReaderTapHandler?)?.onTap((c as TapEvent).point) ?: false
            }
        }
    }
}
