/*
 * Hosts a fixed-layout reader view. Construction wires render, scroll and selection callbacks into
 * a FixedPageHost, builds a Compose rendering view inside a container and registers the host's
 * layout listener. Navigation, scripting, selection, decoration and theme calls are forwarded to
 * that host. This class owns the locator state and the page, scroll and viewport flows, while the
 * selection, annotation, default and progress flows are the host's own. A host takes one view
 * only, and dispose clears local registries before releasing the host.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.content.Context
import android.graphics.PointF
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import decoration.ReaderDecoration
import app.text.TextQuote
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import locators.cssSelectorOf
import org.readium.r2.shared.publication.Link
import direction.Locator
import app.media.types.MediaType
import preferences.resolveSettings
import readerlayout.RenderMode
import readerlayout.ResourceSequence
import readerlayout.ScrollInteraction
import readerlayout.ScrollViewport
import rendition.QuoteTarget
import rendition.SelectorTarget
import selectors.fragmentSelector
import settings.SettingsRequest
import theme.ReaderTheme

/**
 * Fixed-layout page view. It builds the Compose rendering view inside a [FixedPageHost]
 * and implements the [ReaderNavigator]/[ReaderHost] members as delegates to that host.
 */
internal abstract class FixedPageView(
    context: Context,
    protected val host: FixedPageHost,
    override val renderMode: RenderMode,
) : ReaderNavigator, ReaderHost {

    /**
     * Screen density, used by awaitReady to convert the host's page bounds into a ready target.
     */
    private val density = context.resources.displayMetrics.density

    /**
     * Starts at the host's empty locator; publishScrollViewport reads its href and locations to
     * find the matching scroll item.
     */
    private val locatorState: MutableStateFlow<Locator> = MutableStateFlow(host.emptyLocator)
    override val locatorFlow: StateFlow<Locator> get() = locatorState
    /**
     * No replay and no buffer: emit suspends until every current subscriber receives the event,
     * and events sent with no subscribers are dropped.
     */
    private val pageEventsMutable = MutableSharedFlow<ReaderNavigationEvent>()
    override val pageEvents: SharedFlow<ReaderNavigationEvent> = pageEventsMutable.asSharedFlow()
    /**
     * Extra capacity of 8 lets emitters continue without suspending until eight events are queued
     * for the slowest subscriber.
     */
    private val scrollEventsMutable = MutableSharedFlow<ReaderScrollEvent>(extraBufferCapacity = 8)
    override val scrollEvents: SharedFlow<ReaderScrollEvent> = scrollEventsMutable.asSharedFlow()
    override val selectionFlow: SharedFlow<ReaderSelectionEvent?> = host.selectionFlow
    override val annotationFlow: SharedFlow<ReaderAnnotationTap> = host.annotationFlow
    override val defaultFlow: SharedFlow<ReaderDefaultEvent> = host.defaultFlow
    /**
     * Unbuffered, so publishScrollViewport emits from a launched coroutine rather than suspending
     * its caller.
     */
    private val sharedEventsMutable = MutableSharedFlow<ScrollViewport>()
    override val sharedEvents: SharedFlow<ScrollViewport> = sharedEventsMutable.asSharedFlow()

    /**
     * Built from the host entries' hrefs in their original order; publishScrollViewport uses it to
     * compute viewports.
     */
    private val resourceIds = ResourceSequence(
        orderedHrefs = host.entries.map { it.href.toString() },
    )

    /**
     * A LinkedHashSet keeps registration order and ignores a listener instance that is added
     * twice.
     */
    private val tapListeners = LinkedHashSet<ReaderTapListener>()
    /**
     * Keyed by group, and null is a valid key; handlers are appended per group in registration
     * order.
     */
    private val decorationTapHandlers = LinkedHashMap<String?, MutableList<DecorationTapHandler>>()
    /**
     * Holds the resolved decorations of every group. applyDecorations replaces this map on each
     * call, so later calls re-render earlier groups too.
     */
    private var decorationGroups: Map<String, List<ResolvedDecoration>> = emptyMap()

    override val contentView: View

    init {
        val onTap: (Float, Float) -> Unit = { offsetX, screenWidth -> onSpreadTap(offsetX, screenWidth) }
        // Spread-rendered and content-tap callbacks are passed to the renderer as no-ops.
        val onSpreadRendered: (Int, Int) -> Unit = { _, _ -> }
        val onContentTap: () -> Unit = {}
        val pageRendered: (Locator) -> Unit = ::onPageRendered
        val selectionChanged: (Float?, Float?) -> Unit = { start, end -> publishSelection(start, end) }
        val scrollViewport: () -> Unit = ::publishScrollViewport
        // Both checks run before the host is mutated, so a rejected construction leaves the host's
        // callbacks and views unchanged.
        if (host.disposed.get()) {
            throw FixedLayoutException("fxl_host_disposed", "FixedPageHost \u5df2\u91ca\u653e")
        }
        if (host.composeView != null) {
            throw FixedLayoutException(
                "fxl_view_already_created",
                "FixedPageHost \u6bcf\u6b21\u88c5\u914d\u53ea\u80fd\u521b\u5efa\u4e00\u4e2a\u6e32\u67d3 View",
            )
        }
        host.renderMode = renderMode
        // Starts at the index resolved from the empty locator's href, or 0 when that resolves to
        // null.
        host.setCurrentIndex(host.resolveProgression(host.emptyLocator.href) ?: 0)
        // Callbacks are installed before setContent, so the renderer can call them from its first
        // composition.
        host.pageRenderedCallback = pageRendered
        host.scrollViewportCallback = scrollViewport
        host.selectionCallback = selectionChanged
        // Outside paged mode the tap handler is wrapped in a scroll-aware adapter.
        val tapHandler = if (renderMode == RenderMode.PAGED) onTap else ScrollTapAdapter(host, onTap)
        val view = ComposeView(host.context)
        view.setViewCompositionStrategy(v2.o1_2.d)
        view.setContent {
            FixedPageRenderer(renderMode, host, pageRendered, tapHandler, onSpreadRendered, onContentTap)
        }
        host.composeView = view
        val container = FixedPageContainer(host, host.context)
        container.addView(
            view,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT),
        )
        // The container is stored on the host before the global layout listener is attached to it.
        host.container = container
        container.viewTreeObserver.addOnGlobalLayoutListener(host.globalLayoutListener)
        contentView = container
    }

    override val progressFlow: StateFlow<ReaderProgressEvent> = host.progressFlow

    override val capabilities: ReaderCapabilities get() = host.capabilities

    /**
     * Returns null when the host has no current page bounds; otherwise converts them with density
     * and a zero PointF offset.
     */
    override suspend fun awaitReady(): ReaderReadyTarget? {
        val bounds = host.currentPageBounds() ?: return null
        return toReadyTarget(bounds, density, PointF())
    }

    /** Emits the current scroll viewport while in continuous-scroll mode. */
    fun publishScrollViewport() {
        // In any other render mode the call does nothing.
        if (renderMode == RenderMode.CONTINUOUS_SCROLL) {
            val locator = locatorState.value
            // Without a scroll item whose href matches the current locator, nothing is emitted.
            val item = host.scrollItems.firstOrNull { it.href == locator.href.toString() } ?: return
            val bottom = item.bottom
            val href = locator.href
            val locations = locator.locations
            // Missing progression becomes 0.0, the fragment list is empty and the timestamp is
            // monotonic. Height is bottom minus top; for example, top 200 and bottom 1000 give
            // 800.
            val viewport = resourceIds.viewport(
                href.toString(),
                locations.progression ?: 0.0,
                locations.totalProgression,
                emptyList(),
                SystemClock.elapsedRealtime(),
                bottom,
                bottom - item.top,
                host.scrollItems,
            ).copy(
                interaction = if (host.isScrolling) ScrollInteraction.INTERACTING else ScrollInteraction.IDLE,
            )
            // Launched on the host scope so this non-suspending method can emit into the
            // unbuffered flow.
            host.scope.launch { sharedEventsMutable.emit(viewport) }
        }
    }

    protected fun onSpreadTap(offsetX: Float, screenWidth: Float) {}

    protected fun publishSelection(start: Float?, end: Float?) {}

    override fun canGoForward(): Boolean = host.moveBy(1)
    override fun canGoBack(): Boolean = host.moveBy(-1)

    override fun goToLocator(locator: Locator, animated: Boolean): Boolean = host.go(locator, animated)

    override fun goToLink(link: Link, animated: Boolean): Boolean {
        // A link without a media type falls back to MediaType.BINARY.
        val locator = Locator(link.url(), link.mediaType ?: MediaType.BINARY)
        return host.go(locator, animated)
    }

    override fun addTapListener(listener: ReaderTapListener) {
        tapListeners.add(listener)
    }

    override fun addDecorationTapHandler(group: String?, listener: DecorationTapHandler) {
        // The first handler for a group creates that group's list.
        decorationTapHandlers.getOrPut(group) { ArrayList() }.add(listener)
    }

    override suspend fun evaluateScript(script: String): Any? {
        // When the host has no current href, the script is not run and null is returned.
        val href = host.currentHref() ?: return null
        return host.runScript(href, script)
    }

    override suspend fun runScriptForHref(href: String, script: String): Any? =
        host.runScript(href, script)

    override fun reload() {
        // Reload happens only while the host is not disposed and reload is supported. Each web
        // view reloads in its own coroutine, so completion order is not fixed.
        if (!host.disposed.get() && FixedPageHost.isWebViewReloadSupported()) {
            for (webView in host.webViews()) {
                host.scope.launch { host.reloadWebView(webView) }
            }
        }
    }

    override suspend fun applyDecorations(decorations: List<AnnotationDecoration>, group: String) {
        // The result of withGroup is stored before conversion, so later calls start from it.
        val groups = withGroup(decorationGroups, group, resolveDecorations(decorations))
        decorationGroups = groups
        // Every stored group is converted again on each call; a group with no convertible
        // decoration yields null and is dropped from the map.
        val rendered = groups.mapNotNull { (key, resolvedList) ->
            val converted = ArrayList<ReaderDecoration>()
            for (resolved in resolvedList) {
                val locator = resolved.anchor.locator
                val href = locator.href
                val locations = locator.locations
                // Uses the CSS selector from the locations if present, else a selector built from
                // the first fragment, else null.
                val selector = cssSelectorOf(locations)
                    ?: locations.fragments.firstOrNull()?.let { fragmentSelector(it) }
                val text = locator.text
                val highlight = text.highlight
                // A quote exists only when highlight text is present; a missing before or after
                // becomes an empty string.
                val quote = if (highlight != null) {
                    TextQuote(highlight, text.before ?: "", text.after ?: "")
                } else {
                    null
                }
                // A quote target wins over a plain selector and still carries the selector, which
                // may be null. A decoration with neither is skipped.
                val target = when {
                    quote != null -> QuoteTarget(href, quote, selector)
                    selector != null -> SelectorTarget(href, selector)
                    else -> null
                }
                if (target != null) {
                    val color = resolved.color
                    // Exhaustive mapping of each kind to a style that keeps the resolved color.
                    val style = when (resolved.kind) {
                        DecorationKind.HIGHLIGHT -> HighlightStyle(color)
                        DecorationKind.UNDERLINE -> UnderlineStyle(color)
                        DecorationKind.NOTE_FLAG -> NoteFlagStyle(color)
                        DecorationKind.SEARCH_HIGHLIGHT -> SearchHighlightStyle(color)
                        DecorationKind.COLOR_OVERLAY -> ColorOverlayStyle(color)
                    }
                    converted.add(ReaderDecoration(resolved.id, target, style))
                }
            }
            if (converted.isEmpty()) null else key to com.bumptech.glide.c_2.G(converted)
        }
        host.applyDecorations(com.bumptech.glide.c_2.H(rendered.toMap()))
    }

    override fun hideSelectionHandles() {
        val overlay = host.selectionOverlay
        // Handles are hidden only when an overlay exists, but the pending selection and drag flag
        // are reset in every case.
        if (overlay != null) {
            val handles = overlay.handles
            handles.startVisible = false
            handles.endVisible = false
        }
        host.pendingSelection = null
        host.selectionDragging = false
    }

    override fun clearSelection() {
        val rendition = host.renditionRef.current()
        if (rendition != null) {
            // The frame list may hold nulls. Each present frame's web view runs the clearing
            // script, and its result is ignored.
            for (frame in rendition.pages.state.frames) {
                if (frame != null) {
                    frame.webView.evaluateJavascript("singleSelection.clearSelection()") {}
                }
            }
        }
        // Cleared even when no rendition is current.
        host.activeSelection = null
    }

    override fun applyTheme(theme: ReaderTheme) {
        val renditionRef = host.renditionRef
        // Returns without change if there is no rendition or its settings value is null.
        val rendition = renditionRef.current() ?: return
        val current = rendition.settingsState.settings.value ?: return
        val target = renditionRef.current() ?: return
        // Keeps the current layout, uses the theme's fit when it is non-null and passes false as
        // the third argument.
        val request = SettingsRequest(current.layout, theme.fit ?: current.fit, false)
        val updated = resolveSettings(host.settingsPolicy, request).state.value.settings
        target.settingsState.settings.value = updated
    }

    override fun dispose() {
        // Local registries are emptied first, then the host receives a final applyDecorations call
        // before it is released.
        tapListeners.clear()
        decorationTapHandlers.clear()
        decorationGroups = emptyMap()
        host.applyDecorations(com.google.android.gms.internal.measurement.l4_2.k())
        host.release()
    }
}
