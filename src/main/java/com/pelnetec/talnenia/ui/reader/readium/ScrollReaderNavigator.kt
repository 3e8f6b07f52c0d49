/*
 * Hosts a continuous-scroll reader in a ComposeView that renders ScrollReaderScreen, and turns
 * navigator calls into work on the controller returned by state.a(). Results flow back out as
 * locator, probe, decoration, frame-change and first-frame flows. Probe messages from the chapter
 * pages enter through onProbeMessage. Accepted samples are kept per href in sampleCache, which
 * emitLocatorEvent reads to build locator events, and each accepted sample relaunches a
 * ScrollerTask. Navigation calls launch their work in scope only when a controller exists, while
 * navigate records a NavigatorSnapshot whether or not it launches. sampleCache is read and written
 * only inside synchronized blocks on itself, and dispose cancels both jobs before releasing the
 * page WebViews to sharedWebViewPool.
 */
package com.pelnetec.talnenia.ui.reader.readium

import direction.Href
import android.app.Application
import android.content.Context
import android.graphics.PointF
import android.net.Uri
import android.os.SystemClock
import android.view.ActionMode
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.platform.ComposeView
import anchoring.AnchorBuilder
import com.pelnetec.talnenia.tools.download.ValueFormatter
import diagnostics.DiagnosticLevel
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.ReaderLog
import menu.SelectionMenuDiagnostics
import navigation.NavigationTask
import scrollprobe.AcceptedProbe
import scrollprobe.ChapterSpan
import scrollprobe.FirstFrameSource
import scrollprobe.HrefIndex
import scrollprobe.PerfExperimentMode
import scrollprobe.ProbeEventFactory
import scrollprobe.ProbeParser
import scrollprobe.ProbeSampleCache
import scrollprobe.ReadingMode
import selection.AnchorMessage
import selection.AnchorSource

/**
 * publicationHrefs fixes the chapter order: hrefOrder, hrefIndex, probeFactory and scrollChapterTo
 * all map a chapter to its position in this list.
 */
internal class ScrollReaderNavigator(
    context: Context,
    private val factory: a8.i_2,
    private val state: oz.o_2,
    initialLocator: i00.y_2,
    private val publicationHrefs: List<String>,
    private val scope: CoroutineScope,
    internal val selectionMenuCallback: ActionMode.Callback?,
    internal val selectionMenuDiagnostics: SelectionMenuDiagnostics,
    internal val perfExperimentMode: PerfExperimentMode,
    internal val enabled: Boolean,
    logRequests: Boolean,
) : ReaderNavigator {
    /**
     * Written by navigate on each call and read by navigatorSnapshot, possibly from another
     * thread. It stays null until the first navigation attempt.
     */
    @Volatile
    internal var latestSnapshot: NavigatorSnapshot? = null
    /**
     * Holds the single ScrollerTask started by an accepted probe. Each accepted probe cancels the
     * previous task before launching a new one, so at most one of these runs.
     */
    internal var probeJob: Job? = null
    /**
     * Shared by scrollBy and scrollChapterTo. Either one cancels the running scroll before
     * starting its own.
     */
    internal var scrollJob: Job? = null

    private val scrollMode: ReadingMode = ReadingMode.CONTINUOUS_SCROLL
    /**
     * Starts at initialLocator. currentLocator exposes it read-only, and onProbeMessage reads its
     * value to build locator events and first-frame signals.
     */
    internal val locatorFlow = MutableStateFlow(initialLocator)
    internal val currentLocator: StateFlow<i00.y_2> = locatorFlow
    /**
     * Feeds firstFrameSignals. signalFirstFrame stops emitting as soon as this flow's replay cache
     * holds any locator.
     */
    internal val pendingNavigation: MutableSharedFlow<i00.y_2> = ww.r.b(0, 6, null)
    internal val pendingFlow: Flow<i00.y_2> = pendingNavigation
    /**
     * Carries the raw probe messages that ProbeParser did not accept. With DROP_OLDEST, the
     * tryEmit in onProbeMessage drops the oldest buffered message instead of suspending.
     */
    internal val probeEvents: MutableSharedFlow<String> = ww.r.b(8, 1, BufferOverflow.DROP_OLDEST)
    internal val probeFlow = probeEvents.asSharedFlow()
    /**
     * replay = 1 lets a late collector receive the most recent locator event. DROP_OLDEST with
     * eight extra slots means the tryEmit in emitLocatorEvent drops old events rather than failing
     * when collectors lag.
     */
    internal val locatorEvents = MutableSharedFlow<Any>(
        replay = 1,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    internal val locatorEventsView = locatorEvents.asSharedFlow()
    /**
     * The capacity argument is the chapter count clamped to 4..32. Two chapters give 4, ten give
     * 10, and a hundred give 32.
     */
    internal val sampleCache = ProbeSampleCache(publicationHrefs.size.coerceIn(4, 32))
    internal val hrefIndex = HrefIndex(publicationHrefs)

    // Normalized chapter href -> position in the publication; the first occurrence wins.
    internal val hrefOrder: Map<String, Int> = buildMap {
        // Indexes count positions in the raw list, so skipped or duplicate entries still use up a
        // number. For example, hrefs [a, b, a] give a→0 and b→1, and an href that normalizes to
        // null is left out while the others keep their original indexes.
        publicationHrefs.forEachIndexed { index, href ->
            val normalized = hrefIndex.normalize(href)
            if (normalized != null) {
                putIfAbsent(normalized, index)
            }
        }
    }
    internal val probeFactory = ProbeEventFactory(4, publicationHrefs)
    /**
     * Screen density in pixels per dp, passed to toReaderSelection by currentSelection.
     */
    internal val density = context.resources.displayMetrics.density
    /**
     * Insertion-ordered, and adding a listener that is already present has no effect.
     */
    internal val listeners = LinkedHashSet<NavigatorListener>()
    internal val layoutTracker = LayoutTracker(this, 1)
    /**
     * Holds the unresolved decorations per group. applyDecorations merges each new list into it,
     * so groups not named in a call keep their earlier content.
     */
    internal var groupedSelections: Map<String, List<ResolvedDecoration>> = emptyMap()
    /**
     * Listeners grouped by event name, where a null key is a valid group of its own.
     */
    internal val jsListeners = LinkedHashMap<String?, MutableList<JavascriptListener>>()
    /**
     * Resolved decorations per group, replaced as a whole by applyDecorations. A group that
     * resolves to no anchorable decoration is absent, not mapped to an empty list.
     */
    internal val decorationState =
        MutableStateFlow<ImmutableMap<String, ImmutableList<bz.b_2>>>(persistentMapOf())
    internal val pageListener = PageListener(this, 1)
    internal val webViewListener = WebViewListener(this, 1)

    /**
     * The error page value exists only when bc.a_2.b accepts the asset path, the path parses as a
     * relative URI and q00.m does not throw. Any exception during that conversion yields null.
     */
    internal val readerResources = run {
        val application = context.applicationContext as Application
        val publication = state.a
        val errorPage = if (bc.a_2.b("readium/navigator/web/internals/error.xhtml")) {
            val uri = Uri.parse("readium/navigator/web/internals/error.xhtml")
            try {
                require(uri.isRelative)
                q00.m(uri)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
        ReaderResources(
            kz.a_2(
                application,
                publication.e,
                publication.h_3,
                publication.d,
                errorPage!!,
                com.stripe.android.link.e_2(this@ScrollReaderNavigator, logRequests, 5),
                listOf("wd/.*", "fonts/.*", "readium/.*"),
                com.stripe.android.ui.core.elements.m(22, 0.toByte()),
            ),
        )
    }
    /**
     * The root view that contentView returns. Its content renders ScrollReaderScreen against this
     * navigator.
     */
    internal val composeView = ComposeView(context).apply {
        setViewCompositionStrategy(v2.o1_2.d)
        setContent {
            ScrollReaderScreen(this@ScrollReaderNavigator)
        }
    }
    private val rootView: ComposeView = composeView
    /**
     * Receives the WebViews still attached under composeView when dispose runs.
     */
    internal val sharedWebViewPool = WebViewPool(0)
    internal val layoutListener = LayoutChangeListener(1, this)

    /**
     * Must come after layoutListener is declared, because property initializers and init blocks
     * run in declaration order and the listener would otherwise still be null here. dispose
     * removes this same listener.
     */
    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * navigate reads its count and detail into the ScrollRepairStats of each snapshot.
     */
    internal val scrollState = ScrollRepairCounter()
    /**
     * Built once from FrameChangesProducer, and frameChanges returns this same flow instance every
     * time.
     */
    private val frameChangeFlow: Flow<Any?> = ww.c_2(
        FrameChangesProducer(this, null, 0),
        EmptyCoroutineContext,
        -2,
        BufferOverflow.SUSPEND,
    )

    override fun contentView(): View = rootView

    /**
     * Runs the fragment evaluation as a NavigatorTask on the main dispatcher and returns that
     * task's result.
     */
    override suspend fun evaluateFragment(encodedFragment: String, chapterHref: String): Any? {
        return withContext(Dispatchers.Main, NavigatorTask(this, encodedFragment, chapterHref, null, 3))
    }

    override fun addListener(listener: NavigatorListener) {
        listeners.add(listener)
    }

    override fun navigatorSnapshot(): NavigatorSnapshot? = latestSnapshot

    /**
     * Wraps the locator in a NavigationTask and returns navigate's result, which is false when
     * state.a() has no controller.
     */
    override fun go(locator: i00.y_2, animated: Boolean): Boolean {
        return navigate(NavigationTask(locator, null, 26))
    }

    override fun readingMode(): ReadingMode = scrollMode

    /**
     * Evaluates selection.clearSelection() through the a of every non-null item in controller.c.d.
     * Without a controller nothing happens.
     */
    override fun clearSelection() {
        val controller = state.a()
        if (controller != null) {
            for (item in (controller.c.d as s1.s).d) {
                val page = item as mz.p0_2?
                if (page != null) {
                    page.a.evaluateJavascript("selection.clearSelection()", mz.b_2())
                }
            }
        }
    }

    override fun currentLocatorFlow(): StateFlow<i00.y_2> = currentLocator

    /**
     * A zero offset returns false and leaves any running scroll untouched. Otherwise the previous
     * scrollJob is cancelled so only the latest request runs, and true means the job was launched,
     * not that it finished.
     */
    override suspend fun scrollBy(y: Int, step: Int): Boolean {
        if (y == 0) {
            return false
        }
        scrollJob?.cancel()
        val context = v2.p0_2.m.value as CoroutineContext
        scrollJob = scope.launch(context, block = ScrollByTask(this, step, y, null))
        return true
    }

    override suspend fun applyDecorations(list: List<ResolvedDecoration>, event: String) {
        // Merges the new list under the event key into the stored groups. Every group is then
        // re-resolved below, not only the one named by event.
        val groups = withGroup(groupedSelections, event, normalizedGroup(list))
        groupedSelections = groups
        val resolvedGroups = ArrayList<Pair<String, ImmutableList<bz.b_2>>>()
        for ((key, value) in groups) {
            val decorations = ArrayList<bz.b_2>()
            for (resolved in value) {
                val color = resolved.color
                val kind = resolved.kind
                val locator = resolved.target.locator
                val href = locator.a
                val locations = locator.d
                // Prefers the selector built by vt.q3_2.m from the locations. When that gives
                // null, it falls back to converting the last fragment, and with no fragments the
                // selector stays null.
                val selector = vt.q3_2.m(locations)
                    ?: locations.a.lastOrNull()?.let { fragment -> ux.a_2.g(fragment) }
                val text = locator.e
                val highlight = text.b
                // A quote exists only when text.b is set, and a missing text.a or text.c becomes
                // an empty string.
                val quote = if (highlight != null) {
                    bz.y_2(highlight, text.a ?: "", text.c ?: "")
                } else {
                    null
                }
                // A quote-based anchor wins over a selector-only anchor. When neither can be
                // built, the decoration is dropped and never reaches decorationState.
                val anchor: bz.l? = when {
                    quote != null -> oz.g_2(href, quote, selector)
                    selector != null -> oz.e_2(href, selector)
                    else -> null
                }
                val decoration = if (anchor == null) {
                    null
                } else {
                    // Text-to-speech highlights get their own style.
                    val style: bz.a_2 = if (key == "wd-tts" && kind == DecorationKind.HIGHLIGHT) {
                        TtsHighlightStyle(color)
                    } else {
                        when (kind) {
                            DecorationKind.HIGHLIGHT -> HighlightStyle(color)
                            DecorationKind.UNDERLINE -> UnderlineStyle(color)
                            DecorationKind.NOTE_FLAG -> NoteFlagStyle(color)
                            DecorationKind.SEARCH_HIGHLIGHT -> SearchHighlightStyle(color)
                            DecorationKind.COLOR_OVERLAY -> ColorOverlayStyle(color)
                        }
                    }
                    bz.b_2(resolved.id, anchor, style)
                }
                if (decoration != null) {
                    decorations.add(decoration)
                }
            }
            // For example, a group whose two decorations both lack a quote and a selector yields
            // no entry at all.
            val entry = decorations.takeIf { it.isNotEmpty() }?.let { key to it.toImmutableList() }
            if (entry != null) {
                resolvedGroups.add(entry)
            }
        }
        // One assignment publishes all groups at once, so collectors never see a half-updated map.
        decorationState.value = resolvedGroups.toMap().toImmutableMap()
    }

    override suspend fun restoreLocator(locator: i00.y_2): Any? {
        return withContext(Dispatchers.Main, RestoreLocatorTask(locator, this, null))
    }

    /**
     * Builds one locator event from the locator, the probe samples of the last three seconds and
     * the current chapter layout, then offers it to locatorEvents.
     */
    private fun emitLocatorEvent(locator: i00.y_2) {
        val timestamp = SystemClock.elapsedRealtime()
        val events = locatorEvents
        val eventFactory = probeFactory
        val href = locator.a.toString()
        // A missing progression is reported as 0.0, while totalProgression passes through
        // unchanged.
        val progression = locator.d.b ?: 0.0
        val totalProgression = locator.d.d
        val cache = sampleCache
        // Samples observed within the last three seconds.
        val recentSamples = synchronized(cache) {
            cache.entries.values.filter { sample ->
                val age = timestamp - sample.observedAt
                // Inclusive on both ends, and a sample stamped after timestamp gives a negative
                // age and is left out. At timestamp 10000, a sample observed at 7500 (age 2500) is
                // kept and one at 6900 (age 3100) is dropped.
                age in 0L..3000L
            }
        }
        val controller = state.a()
        val layout = if (controller != null) controller.d.f.value else null
        // One span per chapter in layout.a that also has a range in layout.b. The whole list is
        // null when state.a() returns no controller.
        val chapterSpans = if (layout != null) {
            layout.a.mapNotNull { chapterHref ->
                layout.b[chapterHref]?.let { range ->
                    ChapterSpan(chapterHref.toString(), range.a().a, range.c().a)
                }
            }
        } else {
            null
        }
        // Both values come from the range stored for the locator's own chapter. If range.a().a is
        // 1200 and range.c().a is 3400, rangeEnd is 3400 and rangeSize is 2200. Both are null when
        // that chapter has no range.
        val rangeEnd = state.a()?.d?.f?.value?.b?.get(locator.a)?.let { range -> range.c().a }
        val rangeSize = state.a()?.d?.f?.value?.b?.get(locator.a)?.let { range -> range.c().a - range.a().a }
        events.tryEmit(
            eventFactory.create(
                href,
                progression,
                totalProgression,
                recentSamples,
                timestamp,
                rangeEnd,
                rangeSize,
                chapterSpans,
            ),
        )
    }

    private fun onProbeMessage(message: String) {
        // Stamps the message with the current elapsed-realtime clock. Only an AcceptedProbe result
        // reaches the cache, and any other result is forwarded to probeFlow as the raw message.
        val admission = ProbeParser.parse(message, hrefIndex, SystemClock.elapsedRealtime())
        if (admission is AcceptedProbe) {
            val cache = sampleCache
            val sample = admission.sample
            // Keeps the newest sample per href; expired entries are replaced, older or equal ones rejected.
            val accepted = synchronized(cache) {
                val previous = cache.entries[sample.href]
                // More than 3000 ms since the stored sample for the same href expires it, and the
                // new sample is then stored without the order check. For example, a stored sample
                // at 1000 and a new one at 4500 differ by 3500, so the new one replaces it.
                if (previous != null && sample.observedAt - previous.observedAt > 3000L) {
                    cache.entries.remove(sample.href)
                    cache.expired += 1L
                } else if (previous != null &&
                    (if (sample.session == previous.session) {
                        sample.sequence <= previous.sequence
                    } else {
                        sample.order <= previous.order
                    })
                ) {
                    cache.rejected += 1L
                    return@synchronized false
                }
                cache.entries[sample.href] = sample
                // Trims to maxEntries by removing whichever entry the map yields first in
                // iteration order, repeating until the size fits.
                while (cache.entries.size > cache.maxEntries) {
                    val iterator = cache.entries.entries.iterator()
                    iterator.next()
                    iterator.remove()
                }
                cache.accepted += 1L
                // firstObservedAt is set only once, and lastObservedAt keeps the maximum, so a
                // sample stamped earlier than one already seen does not move it back.
                cache.firstObservedAt = cache.firstObservedAt ?: sample.observedAt
                cache.lastObservedAt = maxOf(cache.lastObservedAt ?: sample.observedAt, sample.observedAt)
                cache.peakEntries = maxOf(cache.peakEntries, cache.entries.size)
                true
            }
            val sampleHref = admission.sample.href
            val controller = state.a()
            val layout = if (controller != null) controller.d.f.value else null
            // Chapter hrefs that currently have a layout, compared as strings with the sample's
            // href.
            val loadedHrefs = if (layout != null) {
                val hrefs = HashSet<String>()
                for (chapterHref in layout.a) {
                    hrefs.add(chapterHref.toString())
                }
                hrefs
            } else {
                null
            }
            // Without a layout, the sample only counts as current when its href matches the
            // current locator's href.
            val isCurrentHref = loadedHrefs?.contains(sampleHref)
                ?: (sampleHref == locatorFlow.value.a.toString())
            if (accepted) {
                val acceptedSample = admission.sample
                val acceptedCount: Long
                val rejectedCount: Long
                val expiredCount: Long
                val entryCount: Int
                val peakEntries: Int
                val firstObservedAt: Long?
                val lastObservedAt: Long?
                synchronized(cache) {
                    acceptedCount = cache.accepted
                    rejectedCount = cache.rejected
                    expiredCount = cache.expired
                    entryCount = cache.entries.size
                    peakEntries = cache.peakEntries
                    firstObservedAt = cache.firstObservedAt
                    lastObservedAt = cache.lastObservedAt
                }
                // Logs every 250th accepted sample. With 250 accepted samples seen between 0 and
                // 5000 ms, averageHz is 249 × 1000 / 5000 = 49.8, and the duration is floored at 1
                // ms so equal timestamps do not divide by zero.
                if (acceptedCount % 250L == 0L && firstObservedAt != null) {
                    val firstObserved: Long = firstObservedAt
                    if (lastObservedAt != null) {
                        val durationMilliseconds = lastObservedAt - firstObserved
                        val averageHz = (acceptedCount - 1L).coerceAtLeast(0L) * 1000.0 /
                            durationMilliseconds.coerceAtLeast(1L)
                        ReaderLog.d(
                            "OfficialScrollReader",
                            "[READER] probe_health accepted=$acceptedCount rejected=$rejectedCount " +
                                "expired=$expiredCount entries=$entryCount maxEntries=$peakEntries " +
                                "averageHz=$averageHz href=${acceptedSample.href} sequence=${acceptedSample.sequence}",
                        )
                    }
                }
                // Only an accepted sample emits a locator event and restarts the probe-driven
                // ScrollerTask.
                emitLocatorEvent(locatorFlow.value)
                probeJob?.cancel()
                probeJob = scope.launch(block = ScrollerTask(this, null, 3))
            }
            // Runs for rejected samples too. The isCurrentHref parameter always receives false on
            // this path, so only the PROBE source can result, and only when the sample was
            // accepted and its href is current.
            signalFirstFrame(locatorFlow.value, false, accepted, isCurrentHref)
            return
        }
        probeEvents.tryEmit(message)
    }

    /**
     * The snapshot is stored before the controller check, so navigatorSnapshot reflects the latest
     * attempt even when that attempt is dropped.
     */
    private fun navigate(navigation: suspend (oz.l) -> Unit): Boolean {
        val controller = state.a()
        val rendition = state
        val repairCounter = scrollState
        val repairCount = repairCounter.count
        // A repair count of zero reuses ScrollRepairStats.EMPTY instead of allocating new stats.
        val repairs = if (repairCount == 0) {
            ScrollRepairStats.EMPTY
        } else {
            ScrollRepairStats(repairCount, repairCounter.detail)
        }
        val listState = rendition.c
        val settings = rendition.e.f.value
        val orientation = a8.f_2.D(settings.c)
        val direction = a8.f_2.C(settings.a)
        val ready = rendition.a() != null
        val currentPage = listState.d.c.p()
        // Builds one PageSnapshot per item in listState.k().a, looking up rendition.d by the
        // item's a. An index with no page, or a page without state, yields false or null fields
        // instead of failing.
        val pages = listState.k().a.map { item ->
            val page = rendition.d.getOrNull(item.a)
            val pageState = page?.f?.value
            PageSnapshot(
                item.a,
                pageState != null,
                page?.d != null,
                pageState?.j(orientation, direction),
                pageState?.d(orientation, direction),
                pageState?.b?.scrollY,
                pageState?.b?.maxScrollY,
            )
        }
        val snapshot = NavigatorSnapshot(ready, currentPage, pages, repairs)
        latestSnapshot = snapshot
        // With no controller, the call logs the visible pages and the blocking count, then returns
        // false without launching anything.
        if (controller == null) {
            val outcome = if (ready) "ready" else "missing"
            val blocking = snapshot.blockingCount()
            val visible = pages.joinToString(
                prefix = "visible=[",
                postfix = "]",
                transform = ValueFormatter(snapshot),
            )
            val repairTotal = repairs.count
            val repairSuffix = if (repairTotal > 0) " scrollRepairs=$repairTotal" else ""
            ReaderLog.w(
                "OfficialScrollReader",
                "[READER] navigator_go_dropped controller_missing " +
                    "outcome=$outcome currentPage=$currentPage blocking=$blocking $visible$repairSuffix",
            )
            return false
        }
        // Navigation runs asynchronously in scope, so true only means the work was launched.
        scope.launch { navigation(controller) }
        return true
    }

    /**
     * Records a debug diagnostic for a selection anchor. The anchor itself is computed only when
     * the diagnostics log is enabled.
     */
    private fun Done(source: AnchorSource, href: Href, start: s3.h_2, task: PointF?) {
        val anchorBuilder = AnchorBuilder(source, this, href, start, task, 10)
        val diagnostics = selectionMenuDiagnostics
        if (!diagnostics.log.enabled) {
            return
        }
        val anchor = anchorBuilder.invoke()
        diagnostics.log.record(
            event = "reader.selection.anchor",
            level = DiagnosticLevel.DEBUG,
            context = diagnostics.contextProvider.invoke(),
            message = AnchorMessage(6, anchor, diagnostics),
        )
    }

    /**
     * Returns the chapter WebView's window position relative to composeView. A WebView at (0, 480)
     * under a compose view at (0, 120) gives (0, 360), and an unmatched href gives null after a
     * warning.
     */
    private fun resolve(scrollPosition: Href): PointF? {
        val webView = node(scrollPosition)
        if (webView == null) {
            ReaderLog.w(
                "OfficialScrollReader",
                "[READER] 章节 WebView 未找到，无法换算正文坐标 href=$scrollPosition",
            )
            return null
        }
        val webViewLocation = IntArray(2)
        val composeLocation = IntArray(2)
        webView.getLocationInWindow(webViewLocation)
        composeView.getLocationInWindow(composeLocation)
        return PointF(
            (webViewLocation[0] - composeLocation[0]).toFloat(),
            (webViewLocation[1] - composeLocation[1]).toFloat(),
        )
    }

    /**
     * Tries an exact URL match first, then a match on the URL with any fragment cut off. A page
     * loaded as ch1.xhtml#p3 is found on the second pass.
     */
    private fun node(href: Href): WebView? {
        val rendition = state
        val normalizedUrl = rendition.j.a(href).toString()
        val webViews = webViewsSnapshot(composeView)
        return webViews.firstOrNull { webView -> webView.url == normalizedUrl }
            ?: webViews.firstOrNull { webView -> webView.url?.substringBefore('#') == normalizedUrl }
    }

    private fun signalFirstFrame(
        locator: i00.y_2,
        isCurrentHref: Boolean,
        currentHrefIsMaterialized: Boolean,
        pageStillSettling: Boolean,
    ) {
        val signals = pendingNavigation
        // The replay-cache check comes first, so once any locator has been replayed, no later call
        // emits again. CONTROLLER needs only isCurrentHref, while PROBE needs both of the other
        // flags.
        val source = when {
            signals.replayCache.isNotEmpty() -> FirstFrameSource.NONE
            isCurrentHref -> FirstFrameSource.CONTROLLER
            currentHrefIsMaterialized && pageStillSettling -> FirstFrameSource.PROBE
            else -> FirstFrameSource.NONE
        }
        if (source == FirstFrameSource.NONE) {
            return
        }
        ReaderLog.d("OfficialScrollReader", "[READER] first_frame_signal source=$source href=${locator.a}")
        signals.tryEmit(locator)
    }

    /**
     * Same path as go(locator), but builds the NavigationTask from a link.
     */
    override fun go(link: i00.s, animated: Boolean): Boolean {
        return navigate(NavigationTask(link, null, 27))
    }

    override fun locatorUpdates(): Flow<Any> = locatorEventsView

    /**
     * Cancels both jobs and clears both listener collections before touching the views. The
     * WebViews are collected for the pool before disposedView.c() is called.
     */
    override fun dispose() {
        probeJob?.cancel()
        probeJob = null
        scrollJob?.cancel()
        scrollJob = null
        listeners.clear()
        jsListeners.clear()
        val disposedView = composeView
        disposedView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        val reusableWebViews = webViewsSnapshot(disposedView)
        val pool = sharedWebViewPool
        pool.release(reusableWebViews)
        disposedView.c()
        ReaderLog.d(
            "OfficialScrollReader",
            "[READER] 滚动渲染器释放 webViews=" + pool.describe(ValueFormatter(21), ValueFormatter(22)),
        )
    }

    /**
     * On page index 0 or below, asks the first page's state whether it can move backward, and a
     * missing state blocks the move. Any later page allows the move, which PageTurnTask then
     * performs with 0.
     */
    override fun goBackward(): Boolean {
        val controller = state.a()
        if (controller != null) {
            val pager = controller.d
            val canMove = if (pager.c.d.c.p() <= 0) {
                val pageState = pager.b[0].f.value
                if (pageState != null) {
                    pageState.a(a8.f_2.D(pager.k().c), a8.f_2.C(pager.k().a))
                } else {
                    false
                }
            } else {
                true
            }
            if (canMove) {
                scope.launch(block = PageTurnTask(controller, null, 0))
                return true
            }
        }
        return false
    }

    override fun frameChanges(): Flow<Any?> = frameChangeFlow

    override fun firstFrameSignals(): Flow<i00.y_2> = pendingFlow

    /**
     * Registering more listeners under the same event appends them, and a null event is a group of
     * its own.
     */
    override fun addJavascriptListener(event: String?, listener: JavascriptListener) {
        jsListeners.getOrPut(event) { ArrayList() }.add(listener)
    }

    /**
     * Returns the normalized href of the WebView's current URL, which is null when hrefIndex
     * cannot normalize it.
     */
    override fun hrefOf(webView: WebView): String? = hrefIndex.normalize(webView.url)

    override fun unhandledProbeMessages(): Flow<String> = probeFlow

    /**
     * Looks up the chapter by exact string match against publicationHrefs, so the first occurrence
     * is used. The position is clamped to 0..maxScrollY, so with maxScrollY 2000 a request for
     * 2500 scrolls to 2000, and a negative maxScrollY clamps to 0. It returns false when no scroll
     * is needed or the page has no state.
     */
    override suspend fun scrollChapterTo(href: String, position: Int): Boolean {
        val pageIndex = publicationHrefs.indexOf(href).takeIf { index -> index >= 0 } ?: return false
        val page = state.d.getOrNull(pageIndex)
        if (page != null) {
            val pageState = page.f?.value
            if (pageState != null) {
                val metrics = pageState.b
                val maxScrollY = metrics.maxScrollY
                val targetPosition = position.coerceIn(0, if (maxScrollY < 0) 0 else maxScrollY)
                if (targetPosition - metrics.scrollY == 0) {
                    return false
                }
                // Cancels any scrollBy job so it cannot keep moving the page after this direct
                // scroll.
                scrollJob?.cancel()
                pageState.f(targetPosition, false, androidx.compose.foundation.gestures.Orientation.Vertical)
                return true
            }
        }
        return false
    }

    /**
     * On the last page, asks that page's state whether it can move forward, and a missing state
     * blocks the move. Earlier pages move with PageTurnTask direction 1.
     */
    override fun goForward(): Boolean {
        val controller = state.a()
        if (controller != null) {
            val pager = controller.d
            val listState = pager.c
            val currentPage = listState.d.c.p()
            val pageCount = pager.a.c.a.size
            var canMove = true
            if (currentPage >= pageCount - 1) {
                val pageState = pager.b[listState.d.c.p()].f.value
                canMove = if (pageState == null) {
                    false
                } else {
                    pageState.c(a8.f_2.D(pager.k().c), a8.f_2.C(pager.k().a))
                }
            }
            if (canMove) {
                scope.launch(block = PageTurnTask(controller, null, 1))
                return true
            }
        }
        return false
    }

    /**
     * Ignored when there is no controller. Otherwise the converted preferences are built through
     * factory and written into controller.a's e.
     */
    override fun submitPreferences(decorationGroups: wz.e0_2) {
        val controller = state.a() ?: return
        val settings = a8.i_2.k(factory, toWebPreferences(decorationGroups)).a().b
        val settingsHolder = controller.a
        settingsHolder.e.value = settings
    }

    /**
     * Returns null when there is no controller or no selection. A null offset, when no WebView
     * matches, is still passed on to toReaderSelection.
     */
    override suspend fun currentSelection(): Any? {
        val controller = state.a() ?: return null
        val selection = controller.c.r()
        if (selection != null) {
            val href = selection.c.a
            val offset = resolve(href)
            Done(AnchorSource.SELECTION, href, selection.b, offset)
            return toReaderSelection(selection, density, offset)
        }
        return null
    }

    /**
     * Runs a NavigatorTask bound to the given WebView on the main dispatcher.
     */
    override suspend fun onWebViewMessage(webView: WebView, epubChapterTop: String): Any? {
        return withContext(Dispatchers.Main, NavigatorTask(webView, this, epubChapterTop, null, 4))
    }

    /**
     * Runs a ZoomTask for the WebView and scale on the main dispatcher.
     */
    override suspend fun updateScale(webView: WebView, epubChapterTop: Float): Any? {
        return withContext(Dispatchers.Main, ZoomTask(webView, epubChapterTop, this, null))
    }

    /**
     * Runs the same ScrollerTask class that accepted probes launch, this time on the main
     * dispatcher and awaited.
     */
    override suspend fun refresh(): Any? {
        return withContext(Dispatchers.Main, ScrollerTask(this, null, 0))
    }

    companion object {
        // Breadth-first search for every WebView below the given view.
        @JvmStatic
        fun webViewsSnapshot(view: View?): ArrayList<WebView> {
            // Does not look inside a WebView, so WebViews nested in another WebView are never
            // listed. A null view gives an empty list.
            val webViews = ArrayList<WebView>()
            val queue = ArrayDeque<View>()
            if (view != null) {
                queue.addLast(view)
            }
            while (!queue.isEmpty()) {
                val current = queue.removeFirst()
                if (current is WebView) {
                    webViews.add(current)
                    continue
                }
                if (current is ViewGroup) {
                    val childCount = current.childCount
                    for (index in 0 until childCount) {
                        queue.addLast(current.getChildAt(index))
                    }
                }
            }
            return webViews
        }

        // Positions and scroll offsets of the compose view and its WebViews, used to detect layout changes.
        @JvmStatic
        fun image(navigator: ScrollReaderNavigator): List<Int> {
            // The list holds two ints for composeView's window position, then five per WebView:
            // its identity hash, its x and y relative to composeView, and its scrollX and scrollY.
            // Two WebViews give 12 values, and swapping one instance for another changes the list
            // even at the same position.
            val composeLocation = IntArray(2)
            val webViewLocation = IntArray(2)
            val view = navigator.composeView
            view.getLocationInWindow(composeLocation)
            return buildList {
                add(composeLocation[0])
                add(composeLocation[1])
                for (webView in webViewsSnapshot(view)) {
                    webView.getLocationInWindow(webViewLocation)
                    add(System.identityHashCode(webView))
                    add(webViewLocation[0] - composeLocation[0])
                    add(webViewLocation[1] - composeLocation[1])
                    add(webView.scrollX)
                    add(webView.scrollY)
                }
            }
        }
    }
}
