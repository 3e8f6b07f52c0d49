/*
 * Disposal handler for one page id of a FixedPageHost. dispose removes the id from the host's
 * pending collection, offset, index, zoom and session maps, and clears preferredIndex when it
 * names this id. When the spine entry at that id has an href, it then asks the page tracker to
 * drop matching web views. It also launches one ReaderSuspendLambda in the host scope for each
 * distinct live web view still tracked.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class WebViewDisposable implements g1.j0_2 {
    public final FixedPageHost this$0;
    public final int webViewId;

    public WebViewDisposable(FixedPageHost fixedPageHost, int i) {
        this.this$0 = fixedPageHost;
        this.webViewId = i;
    }

    @Override
    public final void dispose() {
        FixedPageHost fixedPageHost = this.this$0;
        Collection pendingPages = fixedPageHost.pendingPages;
        // The int is boxed to an Integer, so Collection.remove removes that element rather than
        // working by position.
        pendingPages.remove(this.webViewId);
        fixedPageHost.pageOffsets.remove(Integer.valueOf(this.webViewId));
        fixedPageHost.pageIndexByRef.remove(Integer.valueOf(this.webViewId));
        fixedPageHost.zoomScales.remove(Integer.valueOf(this.webViewId));
        dz.s readiumSession = fixedPageHost.readiumSession;
        readiumSession.b().a.remove(Integer.valueOf(this.webViewId));
        WebViewTracker pageTracker = fixedPageHost.pageTracker;
        s1.s position = readiumSession.b().a;
        int i = this.webViewId;
        position.remove(Integer.valueOf(i));
        Integer currentPageIndex = fixedPageHost.preferredIndex;
        // preferredIndex is cleared only when it equals this id, so disposing another page keeps
        // it.
        if (currentPageIndex != null && currentPageIndex.intValue() == i) {
            fixedPageHost.preferredIndex = null;
        }
        // The id also serves as an index into spine, and a null result from ws.q_2.r0 skips all
        // web view handling below.
        i00.s link = (i00.s) ws.q_2.r0(i, fixedPageHost.spine);
        if (link != null) {
            i00.o_2 href = link.a;
            if (href == null) {
                return;
            }
            String url = href.a.toString();
            if (url == null) {
                return;
            }
            // removeWhen receives a predicate built from the host and url, the host's
            // releaseWebView as a function reference, and a DownloadDispatchFunction built with 8.
            pageTracker.removeWhen(new com.stripe.android.ui.core.elements.q_2(23, fixedPageHost, url),
                    new b0.b_2(1, fixedPageHost, FixedPageHost.class, "releaseWebView",
                            "releaseWebView(Landroid/webkit/WebView;)V", 0, 15),
                    new com.pelnetec.talnenia.tools.download.DownloadDispatchFunction(8));
            // Collects each still-alive web view once, dropping cleared references.
            ArrayList<WebView> liveWebViews = new ArrayList<>();
            Iterator iterator = pageTracker.references.iterator();
            outer:
            while (iterator.hasNext()) {
                Object webView = ((WeakReference) iterator.next()).get();
                if (webView == null) {
                    iterator.remove();
                    continue;
                }
                for (WebView seen : liveWebViews) {
                    // Duplicates are found by identity (==), so one WebView held by several
                    // references is added only once.
                    if (seen == webView) {
                        continue outer;
                    }
                }
                liveWebViews.add((WebView) webView);
            }
            Iterator<WebView> it = liveWebViews.iterator();
            while (it.hasNext()) {
                // Each coroutine gets the host, one live view, the url and the page id.
                tw.d0_2.C(fixedPageHost.scope, null, null, new ReaderSuspendLambda(fixedPageHost, it.next(), url, i, null, 0), 3);
            }
        }
    }
}
