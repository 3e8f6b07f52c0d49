/*
 * Wraps a ReaderNavigator so callers see locators converted by
 * publicationProvider.toChapterLocator, while goToLocator and navigateToLink go through
 * toPageLocator before reaching the delegate. Construction requires the delegate to also be a
 * ReaderHost, builds a scope on the view lifecycle's context, and starts forwarding progress
 * values to the callback. Most other members pass straight through. dispose cancels that scope,
 * disposes the delegate and then runs disposer.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.LifecycleCoroutineScope
import app.scope.ScopeComposite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.readium.r2.shared.publication.Link
import direction.Locator
import app.media.types.MediaType
import app.reader5.ReaderViewMode
import theme.ReaderTheme

/**
 * 包一层委托导航器：进出的定位都经 [publicationProvider] 换算成图片页书的定位。
 */
class ReaderDelegateWrapper(
        private val delegate: ReaderNavigator,
        private val publicationProvider: ScopeComposite,
        viewScope: LifecycleCoroutineScope,
        private val disposer: () -> Unit,
        callback: ReaderCallback,
) : ReaderNavigator, ReaderHost {

        /**
         * Built from the view lifecycle's context plus an element made from its Job; dispose
         * cancels this scope, ending the stateIn sharing and the progress collector launched in
         * it.
         */
        private val scope: CoroutineScope = viewScope.coroutineContext.let { context ->
                CoroutineScope(context + tw.h1_2(context[Job]))
        }

        /**
         * The initial value converts the delegate's current locator, so readers see a converted
         * locator even before the first emission.
         */
        private val stateFlow: StateFlow<Locator> = delegate.getLocatorFlow()
                .map { publicationProvider.toChapterLocator(it) }
                .stateIn(
                        scope,
                        ww.h1_2.a,
                        publicationProvider.toChapterLocator(delegate.getLocatorFlow().value),
                )

        private val annotationFlow: Flow<Locator> =
                delegate.getAnnotationFlow().map { publicationProvider.toChapterLocator(it) }

        /**
         * requireNotNull throws IllegalArgumentException at construction when the delegate is not
         * also a ReaderHost; its getNavigator flow is exposed unchanged.
         */
        private val progressFlow: Flow<*> = requireNotNull(delegate as? ReaderHost).getNavigator()

        /**
         * Public and never assigned here; pageFlow clears it on each navigation emission, and
         * getFixedImageBookmark prefers it over a lookup by href. The clearing only happens while
         * something collects pageFlow.
         */
        var cachedPage: ChapterInfo? = null

        private val pageFlow: Flow<Locator> = delegate.getNavigationFlow()
                .onEach { cachedPage = null }
                .map { publicationProvider.toChapterLocator(it) }

        /**
         * Every value of the delegate's progress flow goes to callback.onPageChanged; nothing is
         * launched when the delegate returns null.
         */
        init {
                delegate.getProgressFlow()?.let { flow ->
                        scope.launch { flow.collect { callback.onPageChanged(it) } }
                }
        }

        /**
         * From here most members forward straight to the delegate; the exceptions are the
         * converted locator flows, link and locator navigation, runForHref, getFixedImageBookmark
         * and getCurrentLocator.
         */
        override fun getContentView(): View = delegate.getContentView()
        override fun getOverlayController(): ReaderNavigationReadiness = delegate.getOverlayController()
        override fun getNavigator(): Flow<*> = progressFlow
        override fun getPreferences(): ReaderViewMode = delegate.getPreferences()
        override fun getDefaultFlow(): Flow<*> = delegate.getDefaultFlow()
        override fun getLocatorFlow(): StateFlow<Locator> = stateFlow
        override fun getStyleFlow(): Flow<*> = delegate.getStyleFlow()
        override fun getNavigationFlow(): Flow<Locator> = pageFlow
        override fun getHighlightFlow(): Flow<*> = delegate.getHighlightFlow()
        override fun getAnnotationFlow(): Flow<Locator> = annotationFlow
        /**
         * The delegate's raw flow, unconverted; it is the same flow the init block feeds to the
         * callback.
         */
        override fun getProgressFlow(): StateFlow<*>? = delegate.getProgressFlow()
        override fun getSelectionMenu(): StyleFlowHolder = delegate.getSelectionMenu()
        override fun getSearchFlow(): Flow<*> = delegate.getSearchFlow()

        override fun isLoading(): Boolean = delegate.isLoading()
        override fun isSelectionActive(): Boolean = delegate.isSelectionActive()
        override fun canGoBack(): Boolean = delegate.canGoBack()
        override fun getProgress(): Double? = delegate.getProgress()

        override fun onHostReady() = delegate.onHostReady()
        override fun reload() = delegate.reload()
        override fun applyTheme(theme: ReaderTheme) = delegate.applyTheme(theme)
        /**
         * Unlike goToLocator, this call and onLocatorChanged hand the locator to the delegate
         * without toPageLocator.
         */
        override fun onLocatorRequested(locator: Locator, requestCount: Int) = delegate.onLocatorRequested(locator, requestCount)
        override fun dispatchTouch(event: MotionEvent, configChanged: Boolean, isLocked: Boolean) = delegate.dispatchTouch(event, configChanged, isLocked)
        override suspend fun onLocatorChanged(locator: Locator): Any? = delegate.onLocatorChanged(locator)
        override suspend fun awaitReady() = delegate.awaitReady()
        override suspend fun onWebViewScroll(webView: WebView, yDelta: Float): Any? = delegate.onWebViewScroll(webView, yDelta)
        override suspend fun onSpreadPageChange(index: Int, direction: Int): Any? = delegate.onSpreadPageChange(index, direction)
        /**
         * Links go through goToLocator, so they get the same toPageLocator conversion. A link
         * without a media type uses MediaType.w0.
         */
        override fun navigateToLink(link: Link, animated: Boolean): Boolean =
                goToLocator(Locator(link.url(), link.mediaType ?: MediaType.BINARY), animated)
        /**
         * Returns false without calling the delegate when toPageLocator gives null.
         */
        override fun goToLocator(locator: Locator, animated: Boolean): Boolean =
                publicationProvider.toPageLocator(locator)?.let { delegate.goToLocator(it, animated) } ?: false
        override fun setPageListener(listener: ReaderTapListener) = delegate.setPageListener(listener)

        override suspend fun evaluateScript(script: String): Any? = delegate.evaluateScript(script)
        override suspend fun evaluateForWebView(webView: WebView, script: String): Any? = delegate.evaluateForWebView(webView, script)
        override fun injectScript(script: String, listener: PageTapHandler) = delegate.injectScript(script, listener)
        override suspend fun handleScriptMessage(message: String, messageType: Int): Any? = delegate.handleScriptMessage(message, messageType)

        /** 只在当前图片页的 href 与 [href] 一致时，才按当前位置的 href 转给委托。 */
        override suspend fun runForHref(href: String, func: String): Any? {
                // The delegate's current href is looked up with pageForHref, and that page's href
                // must equal the caller's href. When no page is found or the hrefs differ, the
                // result is null and the delegate is not called.
                val current = delegate.getLocatorFlow().value.href.toString()
                return if (publicationProvider.pageForHref(current)?.href == href) delegate.runForHref(current, func) else null
        }

        override suspend fun getFixedImageBookmark(): String? {
                // The cached page wins over a lookup; with neither available the result is null.
                val page = cachedPage ?: publicationProvider.pageForHref(delegate.getLocatorFlow().value.href.toString()) ?: return null
                val index = page.index
                // The fragment id is 0-based and the page number 1-based: index 4 gives fragment
                // wd-image-page-4 with pageNumber 5.
                return "{\"fragment\":\"wd-image-page-$index\",\"pageNumber\":${index + 1}}"
        }

        /**
         * A null from the delegate stays null; otherwise it is converted the same way as the
         * locator flows.
         */
        override suspend fun getCurrentLocator(): Locator? = delegate.getCurrentLocator()?.let(publicationProvider::toChapterLocator)
        override fun getCurrentHref(view: WebView): String? = delegate.getCurrentHref(view)
        override suspend fun applyDecorations(decorations: List<*>, groupId: String): Any? = delegate.applyDecorations(decorations, groupId)
        override fun evaluateOnAllWebViews(resultHandler: Function1<*, *>?, script: String): Int = delegate.evaluateOnAllWebViews(resultHandler, script)
        override fun clearSelection() = delegate.clearSelection()
        override fun setPagerBackground(color: Int) = delegate.setPagerBackground(color)
        override fun dispose() {
                scope.cancel()
                // The scope is already cancelled at this point, and finally makes disposer run
                // even when delegate.dispose throws.
                try {
                        delegate.dispose()
                } finally {
                        disposer()
                }
        }
}
