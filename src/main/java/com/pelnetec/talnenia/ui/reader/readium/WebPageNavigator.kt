package com.pelnetec.talnenia.ui.reader.readium

import android.annotation.SuppressLint
import android.graphics.Color
import android.net.Uri
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import androidx.webkit.WebViewAssetLoader
import app.constants.ThemePalette
import app.gesture.TapEvent
import app.media.types.MediaType
import app.navigator.Decoration
import app.navigator.TintDecorationStyle
import app.reader5.ReaderViewMode
import com.pelnetec.talnenia.R
import direction.ChapterItem
import direction.Locator
import direction.RelativeHref
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import selection.PageTextColors
import ui.toast.ToastUtils
import java.net.URLConnection
import kotlin.coroutines.resume
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.TextNode
import java.util.stream.Collectors

/**
 * The reader's navigator in this build (Readium's EPUB navigator is not served): shows one
 * reading-order resource of the book at a time in [webView], read from the book file, styled with
 * the reader's font size and background theme. A page is one screen of the resource; taps and
 * swipes go to the [ReaderTapListener] set by [setPageListener].
 */
class WebPageNavigator(
    private val activity: ReadiumReaderActivity,
    private val webView: WebView,
) : ReaderNavigator {

    override val preferences: ReaderViewMode get() = activity.viewMode
    override val contentView: View get() = webView

    private val locatorState = MutableStateFlow(Locator(RelativeHref(Uri.EMPTY), XHTML))
    override val locatorFlow: StateFlow<Locator> get() = locatorState

    /** Whether the chapter shown is still loading; [awaitReady] waits for it to end. */
    private val loading = MutableStateFlow(false)
    override var isLoading: Boolean
        get() = loading.value
        private set(value) { loading.value = value }
    override val canGoBack: Boolean get() = webView.canScrollVertically(-1)

    private var tapListener: ReaderTapListener? = null
    private var theme: ThemePalette = activity.currentTheme()

    /** Progression (0..1) to scroll to once the shown resource has been laid out. */
    private var pendingProgression: Double? = null

    /** Whether the page is being scrolled by this navigator, which reports its own scrolls (the page's listener then does not). */
    private var scrolling = false

    private val gestures = GestureDetector(webView.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean =
            tapListener?.handleEvent(TapEvent(android.graphics.PointF(e.x, e.y))) ?: false

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (Math.abs(velocityX) < Math.abs(velocityY)) return false
            // In scroll mode a swipe moves between chapters: on to the next one's top, back to the previous one's end.
            if (preferences == ReaderViewMode.CONTINUOUS_SCROLL) activity.onScrollEdge(velocityX < 0)
            else if (velocityX < 0) activity.goForward(this@WebPageNavigator) else activity.goBackward(this@WebPageNavigator)
            return true
        }
    })

    init {
        @SuppressLint("SetJavaScriptEnabled")
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                isLoading = false
                activity.refreshPageDecorations(locatorState.value.href.toString())
                val progression = pendingProgression ?: return
                pendingProgression = null
                view.post {
                    // Scroll mode keeps the exact place; page mode shows the screen that holds it, which it takes as its place.
                    val y = (progression * view.contentHeight * view.scale).toInt()
                    if (preferences == ReaderViewMode.CONTINUOUS_SCROLL || view.height <= 0) scrollPageTo(y) else turnTo(progression)
                }
            }

            /** The book's own resources (images, stylesheets, fonts) come from the open book file. */
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                val path = bookPath(request.url) ?: return null
                val bytes = activity.readResourceBytes(path) ?: return null
                val type = URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream"
                return WebResourceResponse(type, null, bytes.inputStream())
            }

            /**
             * A link into the book opens its chapter; a link to a place in the shown chapter and links out
             * of the book go on as the page view takes them.
             */
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val path = bookPath(request.url) ?: return false
                if (path == locatorState.value.href.toString() && request.url.fragment != null) return false
                activity.openLink(request.url.fragment?.let { "$path#$it" } ?: path)
                return true
            }
        }
        @SuppressLint("ClickableViewAccessibility")
        webView.setOnTouchListener { _, event -> gestures.onTouchEvent(event) }
        // The page's own scrolls (a drag, a fling in scroll mode) are reported as the navigator's turns are.
        webView.setOnScrollChangeListener { _, _, _, _, _ ->
            if (!scrolling) { locatorState.value = locatorState.value.copyWithLocations(progression = scrolledProgression()); syncPosition() }
        }
        webView.addJavascriptInterface(PageBridge(), BRIDGE)
    }

    /** What the page's script reports: a tap on a table or an image opens its viewer. */
    inner class PageBridge {
        @JavascriptInterface
        fun onTableTap(index: Int) {
            webView.post { activity.openTableViewer(locatorState.value.href.toString(), index) }
        }

        /** The page's selection: [text] from character [start] to [end] of the chapter's text ("" when none). */
        @JavascriptInterface
        fun onSelection(text: String, start: Int, end: Int) {
            webView.post { activity.onPageSelection(locatorState.value.href.toString(), text, start, end) }
        }

        @JavascriptInterface
        fun onImageTap(src: String) {
            webView.post { activity.openImageViewer(locatorState.value.href.toString(), src) }
        }
    }

    override fun setPageListener(listener: ReaderTapListener) {
        tapListener = listener
    }

    override fun goToLocator(locator: Locator, animated: Boolean): Boolean {
        val link = ChapterItem(href = locator.href, mediaType = locator.mediaType)
        pendingProgression = locator.locations.progression
        return show(link, locator.locations.progression)
    }

    override fun navigateToLink(link: ChapterItem, animated: Boolean): Boolean = show(link, null)

    /**
     * Shows the resource [link] names at [progression]; a resource missing from the book shows the
     * reader's data-error message and leaves the page as it was.
     */
    private fun show(link: ChapterItem, progression: Double?): Boolean {
        val href = link.href.toString().substringBefore('#')
        val bytes = activity.readResourceBytes(href)
        if (bytes == null) {
            ToastUtils.showShortToast(R.string.data_exception_prompt)
            return false
        }
        isLoading = true
        pendingProgression = progression
        // A link to an anchor (chapter.xhtml#id) scrolls to it once the chapter has loaded.
        val anchor = link.href.toString().substringAfter('#', "").takeIf { it.isNotEmpty() }
            ?.let { "<script>addEventListener('load',function(){document.getElementById(${org.json.JSONObject.quote(it)}).scrollIntoView();});</script>" }
        webView.loadDataWithBaseURL(BOOK_ORIGIN + href, styled(activity.chineseShown(String(bytes, Charsets.UTF_8))) + anchor.orEmpty(), "text/html", "UTF-8", null)
        scrollPageTo(0)
        locatorState.value = Locator(
            RelativeHref(Uri.parse(href)), link.mediaType ?: XHTML,
            locations = Locator.Locations(progression = progression ?: 0.0),
        )
        syncPosition()
        activity.onHrefShown(href)
        return true
    }

    /** The book's path of [url] when it is on the page's own origin, or null. */
    private fun bookPath(url: Uri): String? =
        url.toString().takeIf { it.startsWith(BOOK_ORIGIN) }?.let { url.path?.trimStart('/') }

    /** [html] with the reader's style (background, text colour, font size, font family unless the book's own) put in front of its own. */
    private fun styled(html: String): String {
        val background = String.format("#%06X", 0xFFFFFF and ThemeUtils.contentColor(theme))
        val text = String.format("#%06X", 0xFFFFFF and if (theme.isDark) PageTextColors.DARK_TEXT_COLOR else PageTextColors.LIGHT_TEXT_COLOR)
        val percent = (ReadiumReaderActivity.fontScale() * 100).toInt()
        val family = ReadiumReaderActivity.fontFamily().let { if (it.isEmpty()) "" else "body,body *{font-family:$it !important}" }
        val style = "<style id=\"wd-reader-style\">html,body{background:$background !important;color:$text !important;" +
            "font-size:$percent% !important}$family</style>" + TAP_SCRIPT
        val head = Regex("<head[^>]*>", RegexOption.IGNORE_CASE).find(html)
        return if (head != null) html.replaceRange(head.range.last + 1, head.range.last + 1, style) else style + html
    }

    /** Scrolls one screen on ([forward]) or back in the shown resource; false at its end or start. */
    fun turnPage(forward: Boolean): Boolean {
        val direction = if (forward) 1 else -1
        if (!webView.canScrollVertically(direction)) return false
        scrollPageTo(webView.scrollY + direction * webView.height)
        locatorState.value = locatorState.value.copyWithLocations(progression = scrolledProgression())
        syncPosition()
        return true
    }

    /** Whether [progression] (0..1) of the shown resource is on the screen shown (as it is while the page has no height). */
    fun isOnScreen(progression: Double): Boolean {
        val y = progression * webView.contentHeight * webView.scale
        return webView.height <= 0 || webView.contentHeight <= 0 || y >= webView.scrollY && y < webView.scrollY + webView.height
    }

    /** Scrolls the shown resource to the screen that [progression] (0..1) of it is on. */
    fun turnTo(progression: Double) {
        scrollPageTo((progression * webView.contentHeight * webView.scale).toInt() / webView.height * webView.height)
        locatorState.value = locatorState.value.copyWithLocations(progression = scrolledProgression())
        syncPosition()
    }

    /** Scrolls the page to [y] itself. */
    private fun scrollPageTo(y: Int) {
        scrolling = true
        webView.scrollTo(0, y)
        scrolling = false
    }

    /** How far down the shown resource the page is (0..1); the position's own while the page has no height. */
    private fun scrolledProgression(): Double? {
        val height = webView.contentHeight * webView.scale
        return if (height > 0) webView.scrollY / height.toDouble() else locatorState.value.locations.progression
    }

    /** Hands the position shown to the reader, which keeps it and saves it as the book's when the book is left. */
    private fun syncPosition() {
        activity.lifecycleScope.launch { syncCurrentLocator(activity, this@WebPageNavigator) }
    }

    /** Shows the current resource again at its place, with the reader's current style. */
    override fun reload() {
        val current = locatorState.value
        if (current.href.toString().isEmpty()) return
        goToLocator(current.copyWithLocations(progression = scrolledProgression()), false)
    }

    override fun dispose() {
        webView.setOnTouchListener(null)
        tapListener = null
    }

    override fun injectScript(script: String, handler: DecorationTapHandler) {
        webView.evaluateJavascript(script, null)
    }

    override fun applyTheme(theme: ThemePalette) {
        this.theme = theme
        webView.setBackgroundColor(ThemeUtils.contentColor(theme))
        reload()
    }

    /**
     * Marks [decorations] on the page through its highlight script, in place of the marks of [group]
     * there (an empty list clears them); those of another chapter than the one shown are left out.
     */
    override suspend fun applyDecorations(decorations: List<Decoration>, group: String): Any? {
        val href = locatorState.value.href.toString()
        // The chapter's text as the page's wdHighlight counts it: its body's text nodes, each whitespace run once, none leading.
        val text = Jsoup.parse(activity.chineseShown(String(activity.readResourceBytes(href) ?: ByteArray(0), Charsets.UTF_8))).body()
            .nodeStream(TextNode::class.java).map { it.wholeText }.collect(Collectors.joining()).replace(SPACES, " ").trimStart()
        val marks = JSONArray(decorations.filter { it.locator.href.toString().substringBefore('#') == href }.mapNotNull { decoration ->
            val range = passageRange(text, decoration.locator) ?: return@mapNotNull null
            val tint = (decoration.style as? TintDecorationStyle)?.tint ?: Color.YELLOW
            JSONObject().put("start", range.first).put("end", range.last + 1)
                .put("color", String.format("#%06X%02X", 0xFFFFFF and tint, tint ushr 24))
        })
        webView.evaluateJavascript("window.wdHighlight && wdHighlight($marks, ${JSONObject.quote(group)})", null)
        return Unit
    }

    /** Where the highlight of [locator] is in the chapter's [text]: the place of it nearest the locator's progression. */
    private fun passageRange(text: String, locator: Locator): IntRange? {
        val passage = locator.text.highlight?.replace(SPACES, " ")?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val near = (locator.locations.progression ?: 0.0) * text.length
        val start = generateSequence(text.indexOf(passage).takeIf { it >= 0 }) { text.indexOf(passage, it + 1).takeIf { at -> at >= 0 } }
            .minByOrNull { Math.abs(it - near) } ?: return null
        return start until start + passage.length
    }

    /** Waits until the chapter shown has loaded. */
    override suspend fun awaitReady(): Any? = loading.first { !it }

    /** The script's result as JSON text, or null when the page gives none within a few seconds. */
    override suspend fun evaluateScript(script: String): Any? = withTimeoutOrNull(SCRIPT_TIMEOUT_MS) {
        suspendCancellableCoroutine { continuation ->
            webView.evaluateJavascript(script) { result -> if (continuation.isActive) continuation.resume(result) }
        }
    }

    override fun clearSelection() {
        webView.clearFocus()
    }

    private companion object {
        val XHTML: MediaType = MediaType.parse("application/xhtml+xml")!!
        const val SCRIPT_TIMEOUT_MS = 3000L
        const val BRIDGE = "wdReader"
        /** What the page's script counts as whitespace, JavaScript's \s: its line ends, no-break, full-width and other Unicode spaces. */
        val SPACES = Regex("[\\t\\n\\u000B\\f\\r\\p{Z}\\uFEFF]+")

        /** The page's origin: a chapter is shown at its path in the book under it (WebViewAssetLoader's domain). */
        const val BOOK_ORIGIN = "https://" + WebViewAssetLoader.DEFAULT_DOMAIN + "/"

        /** Reports taps on tables (their index in the page) and images (their src) to [PageBridge]. */
        const val TAP_SCRIPT = "<script>document.addEventListener('click',function(e){" +
            "var t=e.target.closest('table');if(t){$BRIDGE.onTableTap(Array.prototype.indexOf.call(document.getElementsByTagName('table'),t));e.stopPropagation();return;}" +
            "var i=e.target.closest('img');if(i){$BRIDGE.onImageTap(i.getAttribute('src'));e.stopPropagation();}},true);" +
            // The selection as character offsets in the body's text (whitespace runs counted once).
            "function wdText(r){return r.toString().replace(/\\s+/g,' ');}" +
            "document.addEventListener('selectionchange',function(){var s=document.getSelection();" +
            "if(!s||s.isCollapsed||!s.rangeCount){$BRIDGE.onSelection('',-1,-1);return;}" +
            "var r=s.getRangeAt(0),p=document.createRange();p.selectNodeContents(document.body);p.setEnd(r.startContainer,r.startOffset);" +
            "var a=wdText(p).replace(/^\\s+/,'').length,t=wdText(r);$BRIDGE.onSelection(t,a,a+t.length);});" +
            // Marks the saved highlights: each {start,end,color,line} in the same offsets. The body's text is
            // counted as above: leading whitespace not at all, each whitespace run once, across text nodes;
            // at[k] is the place in node n of its counted character from+k. Marks go in from the last, so
            // the places before them stay. Marks of a group g take the place of the group's marks before.
            "window.wdHighlight=function(list,g){if(g)document.querySelectorAll('span.'+g).forEach(function(m){var p=m.parentNode;" +
            "while(m.firstChild)p.insertBefore(m.firstChild,m);p.removeChild(m);});var w=document.createTreeWalker(document.body,NodeFilter.SHOW_TEXT),n,j=0,pos=0,ws=true,marks=[];" +
            "while(n=w.nextNode()){var from=pos,at=[];for(var i=0;i<n.data.length;i++){var s=/\\s/.test(n.data.charAt(i));if(!(s&&ws)){at.push(i);pos++;}ws=s;}" +
            "list.forEach(function(h){var a=Math.max(h.start,from),b=Math.min(h.end,pos);if(b>a)marks.push([j,n,at[a-from],at[b-1-from]+1,h]);});j++;}" +
            "marks.sort(function(x,y){return y[0]-x[0]||y[2]-x[2];}).forEach(function(k){var r=document.createRange(),h=k[4];" +
            "r.setStart(k[1],k[2]);r.setEnd(k[1],k[3]);var m=document.createElement('span');" +
            "m.style.cssText=h.line?'border-bottom:2px solid '+h.color:'background:'+h.color;if(g)m.className=g;try{r.surroundContents(m);}catch(x){}});};" +
            "</script>"
    }
}
