/*
 * Defines the navigation contract that the Readium reader activity drives: go to locators or
 * links, apply themes and decorations, and run JavaScript in the content. Defaults make most
 * members optional. The many flows default to empty flows, and the nullable hooks default to null.
 * Script helpers build on evaluateScript, which returns null unless an implementation overrides
 * it. Position-based helpers read the current value of locatorFlow.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.pelnetec.talnenia.R
import direction.ChapterItem
import direction.Locator
import app.navigator.Decoration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import app.reader5.ReaderViewMode
import readerstate.ReadingProgress
import app.constants.ThemePalette

/**
 * 阅读器导航抽象。
 */
interface ReaderNavigator {
    val preferences: ReaderViewMode
    val contentView: View?
    val locatorFlow: StateFlow<Locator>
    val isLoading: Boolean
    val canGoBack: Boolean
    fun setPageListener(listener: ReaderTapListener)

    /** The locator shown now, as a state that follows the reading position. */
    fun currentLocator(): StateFlow<Locator> = locatorFlow

    /** The locator that a navigation started for and has not reached yet, or null when none is under way. */
    fun pendingNavigation(): Locator? = null
    fun goToLocator(locator: Locator, animated: Boolean): Boolean
    fun reload()
    fun navigateToLink(link: ChapterItem, animated: Boolean): Boolean
    fun dispose()

    fun onHostReady() {}

    val selectionMenu: WebViewReadyRegistry? get() = null

    val isSelectionActive: Boolean get() = false
    fun clearSelection() {}

    val overlayController: ReaderNavigationReadiness? get() = null

    fun injectScript(script: String, handler: DecorationTapHandler)

    fun applyTheme(theme: ThemePalette)
    suspend fun applyDecorations(decorations: List<Decoration>, group: String): Any?

    val defaultFlow: Flow<*> get() = emptyFlow<Nothing>()
    val progressFlow: StateFlow<ReadingProgress?>? get() = null
    /**
     * Null when there is no progress flow or it holds no value yet.
     */
    val progress: Double? get() = progressFlow?.value?.progress
    val searchFlow: Flow<*> get() = emptyFlow<Nothing>()
    val styleFlow: Flow<*> get() = emptyFlow<Nothing>()
    val highlightFlow: Flow<*> get() = emptyFlow<Nothing>()
    val navigationFlow: Flow<*> get() = emptyFlow<Nothing>()
    val annotationFlow: Flow<*> get() = emptyFlow<Nothing>()

    /**
     * Does nothing if there is no content view or it has no resourcePager child.
     */
    fun setPagerBackground(color: Int) {
        contentView?.findViewById<View>(R.id.resourcePager)?.setBackgroundColor(color)
    }

    /**
     * The WebView argument is not used; the href always comes from the current locator.
     */
    fun getCurrentHref(webView: WebView?): String = locatorFlow.value.href.toString()
    suspend fun awaitReady(): Any?
    suspend fun evaluateScript(script: String): Any? = null
    /**
     * Runs the script only when the current locator's href string equals href exactly; otherwise
     * it returns null without evaluating anything.
     */
    suspend fun runForHref(href: String, script: String): Any? {
        return if (locatorFlow.value.href.toString() == href) evaluateScript(script) else null
    }

    /**
     * The WebView argument is not used; this delegates straight to evaluateScript.
     */
    suspend fun evaluateForWebView(webView: WebView?, script: String): Any? = evaluateScript(script)

    /**
     * 在所有 WebView 中逐个执行 JS，返回执行的 WebView 数量。
     */
    fun evaluateOnAllWebViews(callback: (Int) -> Unit, script: String): Int {
        val root = contentView
        val webViews = mutableListOf<WebView>()
        // BFS 收集所有 WebView
        val queue = ArrayDeque<View>()
        if (root != null) {
            queue.addLast(root)
        }
        while (queue.isNotEmpty()) {
            val v = queue.removeFirst()
            // The WebView branch comes first, so a WebView's own children are never walked.
            when (v) {
                is WebView -> webViews.add(v)
                is ViewGroup -> for (i in 0 until v.childCount) queue.addLast(v.getChildAt(i))
            }
        }
        // With no content view or no WebView, the callback still runs once with 0, so callers
        // waiting on it are not left hanging.
        if (webViews.isEmpty()) {
            callback.invoke(0)
            return 0
        }
        var remaining = webViews.size
        webViews.forEach { wv ->
            wv.evaluateJavascript(script) {
                if (--remaining == 0) callback.invoke(webViews.size)
            }
        }
        return webViews.size
    }

    suspend fun handleScriptMessage(message: String, type: Int): Any? = false
    fun onLocatorRequested(locator: Locator, threshold: Int) {}
    suspend fun onLocatorChanged(locator: Locator): Any? = null
    suspend fun getCurrentLocator(): Any? = locatorFlow.value
    /**
     * The page returns null when the bookmark function is missing, and the default evaluateScript
     * returns null anyway.
     */
    suspend fun getFixedImageBookmark(): Any? = evaluateScript("window.wdFixedImageBookmark ? window.wdFixedImageBookmark() : null")
    suspend fun onSpreadPageChange(index: Int, pageInChapter: Int): Any? = false
    suspend fun onWebViewScroll(webView: WebView?, scrollX: Float): Any? = false

    fun dispatchTouch(event: MotionEvent, isSelection: Boolean, isTts: Boolean) {}
}
