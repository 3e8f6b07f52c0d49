/*
 * Adapts a Readium EpubNavigatorFragment to the ReaderNavigator interface, forwarding content,
 * decoration, script and locator calls to the fragment. Href navigation goes through a
 * ReadiumDiskCache paging state that holds the reading order and a reference back to this
 * adapter's awaitResourceFrame. A down event inside the visible navigator records a TapStart in a
 * lazily created TapTracker, and the matching up asks isPageTurn whether to emit on
 * annotationFlow. dispose, isLoading, canGoBack and every down event bump
 * pagingState.accumulatedSize and clear its store, and each navigating call runs beforeNavigation
 * first.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.viewModelScope
import app.gesture.isPageTurn
import app.reader5.ReaderViewMode
import app.reader5.TapRelease
import com.pelnetec.talnenia.tools.download.DeferredAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import refs.AwaitResourceFrameReference

internal class EpubNavigatorAdapter(
    private val fragment: EpubNavigatorFragment,
    readingOrder: List<String>,
    private val beforeNavigation: ReaderActionCallback,
) : ReaderNavigator {
    /**
     * Both navigate calls share this paging state; its viewPagerProvider is AdapterLambda variant
     * 0 over this adapter.
     */
    private val pagingState = ReadiumDiskCache().also {
        it.readingOrder = readingOrder
        it.viewPagerProvider = AdapterLambda(this, 0)
        // Reference to this adapter's awaitResourceFrame, which takes a ViewPager, a Url and a
        // function and returns Boolean.
        it.awaitResourceFrame = AwaitResourceFrameReference(
            3,
            this,
            EpubNavigatorAdapter::class.java,
            "awaitResourceFrame",
            "awaitResourceFrame(Landroidx/viewpager/widget/ViewPager;Lorg/readium/r2/shared/util/Url;Lkotlin/jvm/functions/Function0;)Z",
            0,
            1,
        )
    }

    /**
     * There is no replay and only one buffer slot, so tryEmit drops a page turn while an earlier
     * one is still waiting for a slow collector.
     */
    private val pageTurns = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    override val annotationFlow: Flow<Unit> = pageTurns.asSharedFlow()

    /**
     * Built by AdapterLambda variant 1 on first access; every use casts it to TapTracker.
     */
    private val tapTracker = lazy(AdapterLambda(this, 1))

    override fun getContentView(): View? = fragment.view

    override fun getPreferences(): ReaderViewMode = ReaderViewMode.PAGED

    override fun isSelectionActive(): Boolean = true

    override fun navigateToLink(link: i00.s, animated: Boolean): Boolean {
        beforeNavigation()
        // Returns whatever navigateToHref reports, with a DeferredAction carrying this adapter,
        // the link and the animated flag.
        return pagingState.navigateToHref(link.e(), DeferredAction(this, link, animated, 6))
    }

    override fun setPageListener(listener: ReaderListener) {
        fragment.s_2.a.add(listener)
    }

    override suspend fun applyDecorations(list: List<*>, group: String) {
        fragment.k(list, group)
    }

    override fun goToLocator(locator: i00.y_2, animated: Boolean): Boolean {
        beforeNavigation()
        return pagingState.navigateToHref(locator.a, DeferredAction(this, locator, animated, 7))
    }

    override fun cancelGesture() {
        (tapTracker.value as TapTracker).pending = null
    }

    override fun reload() {
        with(fragment) {
            s()
            // The script clears any text selection in the page through the DOM selection API.
            z(wz.y_2("window.getSelection().removeAllRanges();", wz.v_2.a))
        }
    }

    override fun dispose() {
        // Same reset as in isLoading, canGoBack and each ACTION_DOWN, but dispose does not call
        // beforeNavigation.
        pagingState.accumulatedSize++
        pagingState.store = null
    }

    override fun isLoading(): Boolean {
        pagingState.accumulatedSize++
        pagingState.store = null
        beforeNavigation()
        return with(fragment) {
            // Fixed layout delegates to the fragment with both flags false; reflowable layout
            // picks a web view call by reading direction.
            if ((b as i00.j0_2).a.b.E == i00.r.FIXED) {
                w(false, false)
            } else {
                // The return inside let exits isLoading with true, and a missing web view falls
                // through to false.
                p()?.b?.let { webView ->
                    return when (s().i.a.value.p) {
                        e00.p_2.RTL -> {
                            webView.o(false)
                            true
                        }
                        e00.p_2.LTR -> {
                            webView.n(false)
                            true
                        }
                    }
                }
                false
            }
        }
    }

    override fun canGoBack(): Boolean {
        pagingState.accumulatedSize++
        pagingState.store = null
        beforeNavigation()
        return with(fragment) {
            if ((b as i00.j0_2).a.b.E == i00.r.FIXED) {
                v(false, false)
            } else {
                // RTL and LTR use the opposite web view calls from isLoading, so the two methods
                // mirror each other.
                p()?.b?.let { webView ->
                    return when (s().i.a.value.p) {
                        e00.p_2.RTL -> {
                            webView.n(false)
                            true
                        }

                        e00.p_2.LTR -> {
                            webView.o(false)
                            true
                        }
                    }
                }
                false
            }
        }
    }

    override fun dispatchTouch(event: MotionEvent, trackGesture: Boolean, gestureFlag: Boolean) {
        val fragment = fragment
        // The href is read at every event, so an up on a different resource than its down is not
        // treated as the same resource.
        val href = fragment.u.value.a.toString()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pagingState.accumulatedSize++
                pagingState.store = null
                val rect = Rect()
                val visible = fragment
                    .view?.getGlobalVisibleRect(rect) == true &&
                    rect.contains(event.rawX.toInt(), event.rawY.toInt())
                // Only a touch inside the visible navigator area starts a tap.
                (tapTracker.value as TapTracker).pending =
                    if (trackGesture && visible) {
                        TapStart(event.rawX.toDouble(), event.rawY.toDouble(), href, gestureFlag)
                    } else {
                        null
                    }
            }
            MotionEvent.ACTION_UP -> {
                val tracker = tapTracker.value as TapTracker
                val x = event.rawX.toDouble()
                val y = event.rawY.toDouble()
                val start = tracker.pending
                var pageTurn = false
                if (start != null) {
                    // The start is consumed, so a second up without a new down cannot turn a page.
                    tracker.pending = null
                    // Example: a down at (100, 200) and an up at (103, 201) pass dx 3.0 and dy 1.0
                    // along with the tracker's touchSlop and the flag saved at down.
                    pageTurn = isPageTurn(
                        TapRelease(
                            ReaderViewMode.PAGED,
                            trackGesture && start.href == href,
                            x - start.x,
                            y - start.y,
                            tracker.touchSlop,
                            start.flag,
                            1.0,
                            false,
                        )
                    )
                }
                if (pageTurn) {
                    pageTurns.tryEmit(Unit)
                }
            }
            // While tracking, a move keeps the pending start and isPageTurn decides at release;
            // without tracking, any move discards it.
            MotionEvent.ACTION_MOVE ->
                if (!trackGesture) {
                    (tapTracker.value as TapTracker).pending = null
                }
            // A second pointer or a cancel discards the pending tap.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_DOWN ->
                (tapTracker.value as TapTracker).pending = null
        }
    }

    override suspend fun evaluateScript(script: String) = fragment.n(script)

    override fun getLocatorFlow(): StateFlow<i00.y_2> = fragment.u

    override fun injectScript(name: String, listener: JsListener_BokeBase) {
        val listeners = fragment.s().m_2
        // Each call builds a new list, so repeating a name appends and the same listener can be
        // registered twice.
        listeners[name] = (listeners[name] ?: emptyList()) + listener
    }

    override suspend fun getCurrentLocator() = fragment.o()

    override fun applyTheme(theme: wz.e0_2) {
        val viewModel = fragment.s()
        // launch returns at once, and the block runs later in the view model's scope.
        viewModel.viewModelScope.launch(
            block = wz.n_2(viewModel, theme, null, 1) as suspend CoroutineScope.() -> Unit,
        )
    }

    override suspend fun awaitReady() = fragment.m()

    companion object {
        /** Finds the web view below [view] whose URL ends with "/[path]". */
        @JvmStatic
        fun findWebView(view: View, path: String): WebView? {
            if (view is WebView) {
                val url = view.url
                // The leading slash lets path "ch1.xhtml" match ".../OEBPS/ch1.xhtml" but not
                // ".../xch1.xhtml".
                if (url != null && url.endsWith("/$path")) {
                    return view
                }
            }
            if (view is ViewGroup) {
                // The search is depth-first in child order and the first match wins; a WebView is
                // also searched as a ViewGroup.
                for (i in 0 until view.childCount) {
                    val child = view.getChildAt(i)
                    val found = findWebView(child, path)
                    if (found != null) {
                        return found
                    }
                }
            }
            return null
        }
    }
}
