package com.pelnetec.talnenia.tools.download

import actions.Action
import actions.Consumer
import counters.Counter
import dispatch.DispatchRunnable
import holders.CallbackHolder
import holders.ListenerHolder
import java.util.concurrent.Executor
import app.task.DispatchTask
import scheduling.TaskRunner
import app.scope.ScopeComposite
import work.TaskHandle
import work.TaskRequest
import signin.SignInRequest
import signin.SignInRunnable
import android.webkit.WebView
import com.pelnetec.talnenia.ui.reader.readium.EpubNavigatorAdapter
import com.pelnetec.talnenia.ui.reader.readium.FixedPageHost
import com.pelnetec.talnenia.ui.reader.readium.FixedPageRenderTarget
import com.pelnetec.talnenia.ui.reader.readium.ReadiumPageView
import com.pelnetec.talnenia.ui.reader.readium.TransformCacheProvider
import layout.LayoutCallback
import layout.LayoutHelper
import com.pelnetec.talnenia.ui.reader.readium.ChapterDocumentRef
import com.pelnetec.talnenia.ui.reader.readium.ReadiumImagePageCache

/**
 * Roles of MultiTaskRunnable that nothing in the app builds (no constructor call with these kinds;
 * kind 22 only from ScopeCompositePending, kind 3 only from WebViewLayoutListener, which nothing builds;
 * kind 2 only from ReadiumPageView; kinds 2 to 4 need the fixed-layout navigator (ReadiumPageView, FixedPageHost),
 * which nothing in the app builds); moved out unchanged: they need classes that exist
 * nowhere (DownloadGate, Readium navigator internals i00, Compose's w.g0_2 set internals, tw,
 * kotlin.jvm.internal.b0_2, actions, counters, holders, dispatch, scheduling, work).
 * Kind 1 is built only by TransformCacheProvider, a copy of Readium's resource Container (over app.body.RoutedLoader,
 * Readium's Single/Transforming/Http containers) whose only builder, ContentProtectionInterceptor, the app never builds.
 * The constructor taking an EpubNavigatorAdapter has no caller (nothing builds EpubNavigatorAdapter).
 */
private class MultiTaskRunnablePending(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) {
    /**
     * navigator becomes first and target becomes second; kind is passed through.
     */
    constructor(
        navigator: EpubNavigatorAdapter,
        target: Any?,
        flag: Boolean,
        kind: Int,
    ) : this(kind, navigator, target)

    fun invoke(): Any? {
        when (kind) {
            1 -> return (first as TransformCacheProvider).onCacheEvent(second as String)
            
            0 -> return (first as DownloadGate).admit2((second as TransferSpecV2).artifact.size)
            
            2 -> {
                val view = first as ReadiumPageView
                val kit = second as LayoutCallback
                // A destroyed view gets no helper and no cache entry.
                if (!view.destroyed) {
                    view.layoutHelper = LayoutHelper(
                        view.webView,
                        kit,
                        CacheProvider(4),
                    )
                    // put replaces any helper already stored for this page index.
                    view.bookState.pageCache().entries.put(view.pageIndex, view.layoutHelper)
                }
                return Unit
            }
            
            3 -> {
                val renderer = first as FixedPageHost
                // Yields null when zoomScaleOf returns null.
                return renderer.zoomScaleOf(
                    renderer.indexOfWebView(second as WebView),
                )?.toFloat()
            }
            
            4 -> {
                val renderer = first as FixedPageHost
                val px = second as FixedPageRenderTarget
                // False once the renderer is closed, even if the index still matches.
                return !renderer.isClosed.get() && renderer.currentPageIndex() == px.index
            }
            
            6 -> {
                val navigator = first as EpubNavigatorAdapter
                val entry = second as i00.s
                // Returns false without navigating when no href is found.
                val href = (navigator.fragment.b as i00.j0_2).d(entry) ?: return false
                navigator.fragment.t(href)
                return true
            }
            
            7 -> {
                val navigator = first as EpubNavigatorAdapter
                val href = second as i00.y_2
                navigator.fragment.t(href)
                return true
            }
            
            18 -> {
                (first as CallbackHolder).callback = second as () -> Unit
                return Unit
            }
            
            19 -> {
                (first as ListenerHolder).listener = second as (Any?, Any?) -> Unit
                return Unit
            }
            
            20 -> {
                val host = first as (Any?) -> Unit
                host.invoke((second as kotlin.jvm.internal.b0_2).a)
                return Unit
            }
            
            21 -> {
                (first as Executor).execute(DispatchRunnable(second as TaskHandle, 7))
                return Unit
            }
            
            22 -> {
                val host = first as ScopeComposite
                val action = second as Action
                // Runs only if the counter reads zero at this moment; a later change is not seen.
                if ((host.first as Counter).get() == 0) action.invoke()
                return Unit
            }
            
            23 -> {
                val map = first as w.g0_2
                val action = second as Consumer
                val keys = map.b
                var i = 0
                val metadata = map.a
                // Every Long in metadata packs eight one-byte slots, and the scan stops at index
                // size - 2.
                val size2 = metadata.size - 2
                if (size2 >= 0) {
                    while (true) {
                        var slot = metadata[i]
                        // A word is skipped only when every byte has its top bit set and its
                        // lowest bit clear.
                        if ((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L != -0x7f7f7f7f7f7f7f80L) {
                            // Gives 8 for every word before size2 and 7 for the word at size2;
                            // with 4 words, size2 = 2, so words 0 and 1 scan 8 bytes and word 2
                            // scans 7.
                            val limit = 8 - (i - size2).inv().ushr(31)
                            var j = 0
                            while (j < limit) {
                                // A byte below 128 marks an occupied slot; its key is at i * 8 +
                                // j, so word 1, byte 3 maps to key 11.
                                if ((slot and 0xff) < 128L) {
                                    action.accept(keys[(i shl 3) + j])
                                }
                                slot = slot shr 8
                                j += 1
                            }
                            // A limit below 8 means the last word was just scanned.
                            if (limit != 8) return Unit
                        }

                        if (i == size2) return Unit
                        i += 1
                    }
                }
                return Unit
            }

            24 -> {
                val scheduler = first as TaskRunner
                val p = second as TaskRequest
                scheduler.executor().execute(DispatchTask(26, scheduler, p))
                return Unit
            }

        }
        return Unit
    }
}

/**
 * The last (else) role of MultiTaskRunnable: nothing in the app builds it (no constructor call with a kind
 * outside the listed ones reaches it); moved out unchanged: it needs signin.SignInRequest, signin.SignInRunnable
 * and work.TaskRequest, which exist nowhere.
 */
private class MultiTaskRunnablePending2(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) {
    fun invoke(): Any? {
        when (kind) {
            else -> {
                // Any kind outside 0 to 28, including negative values, lands here.
                val request = first as SignInRequest
                (request.executor()).execute(SignInRunnable(2, request, second as TaskRequest))
                return Unit
            }
        }
    }
}

/**
 * Kind 10 of MultiTaskRunnable: nothing in the app builds it (no constructor call with kind 10); moved out
 * unchanged so that MultiTaskRunnable no longer needs ReadiumImagePageCache, whose builder (OfflineResourceLoader)
 * and callers (TransformFetchSuspendLambda, LoadContinuation) nothing in the app reaches.
 */
private class MultiTaskRunnablePending3(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) {
    fun invoke(): Any? {
        when (kind) {
            10 -> {
                val layout = first as ReadiumImagePageCache
                val ref = second as ChapterDocumentRef
                synchronized(layout) {
                    // Cleared only if still the same ref, so a newer pending page set meanwhile is
                    // kept.
                    if (layout.pendingPage == ref) layout.pendingPage = null
                }
                return Unit
            }
            
        }
        return Unit
    }
}
