/*
 * Global layout listener whose kind selects how the target is handled. For kind 0 the target is a
 * FixedPageHost: after each layout pass it gathers the WebViews under the host's ComposeView and,
 * outside paged mode, registers each one, fixes its zoom settings, installs gesture listeners and
 * then publishes the list to pageTracker. For any other kind the target is a
 * ScrollReaderNavigator: its WebViews are published to webViewPool and each one's text zoom is
 * forced back to 100.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import androidx.compose.ui.platform.ComposeView;

import com.pelnetec.talnenia.tools.download.MultiTaskRunnable;

import java.util.ArrayList;

import app.reader5.ReaderViewMode;
import app.scope.ScopeComposite;

public final class WebViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final Object target;

    public WebViewLayoutListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        View parentView;
        switch (this.kind) {
            case 0:
                // Outside paged mode every WebView gets fixed zoom settings and the gesture listeners.
                FixedPageHost fragmentHost = (FixedPageHost) this.target;
                ComposeView composeView = fragmentHost.composeView;
                // A null ComposeView ends this pass with no changes.
                if (composeView != null) {
                    ArrayList<WebView> collectWebViews = FixedPageHost.collectWebViews(composeView);
                    // In paged mode nothing is touched, not even pageTracker, so it keeps its
                    // previous list.
                    if (fragmentHost.viewMode != ReaderViewMode.PAGED) {
                        // This runs on every layout pass, so a WebView seen before is registered
                        // again and gets new listeners each time.
                        for (WebView webView : collectWebViews) {
                            fragmentHost.registerWebView(webView);
                            webView.getSettings().setTextZoom(100);
                            webView.getSettings().setOffscreenPreRaster(true);
                            webView.getSettings().setSupportZoom(false);
                            webView.getSettings().setBuiltInZoomControls(false);
                            // The same ScopeComposite backs both the WebView's touch listener and
                            // its parent's; the two listeners differ only in their second
                            // argument, 0 or 1.
                            ScopeComposite scopeComposite = new ScopeComposite(webView, new MultiTaskRunnable(3, fragmentHost, webView), new ReadiumWebViewAction(fragmentHost, webView), 15);
                            webView.setOnTouchListener(new GestureTouchListener(scopeComposite, 0));
                            ViewParent parent = webView.getParent();
                            if (parent instanceof ViewGroup) {
                                parentView = (ViewGroup) parent;
                            } else {
                                parentView = null;
                            }
                            // A WebView whose parent is missing or is not a ViewGroup gets no
                            // parent listener.
                            if (parentView != null) {
                                parentView.setOnTouchListener(new GestureTouchListener(scopeComposite, 1));
                            }
                        }
                        // The list is published only after every WebView has been configured.
                        fragmentHost.pageTracker.setValue(collectWebViews);
                        return;
                    }
                    return;
                }
                return;
            default:
                // Resets the text zoom of every WebView that is not at 100%.
                ScrollReaderNavigator navigator = (ScrollReaderNavigator) this.target;
                ArrayList<WebView> collectWebViews2 = ScrollReaderNavigator.collectWebViews(navigator.composeView);
                navigator.webViewPool.setValue(collectWebViews2);
                for (WebView webView2 : collectWebViews2) {
                    // num stays 100 only when the zoom differs; for example, a zoom of 130 is set
                    // back to 100, while one already at 100 is not written again.
                    Integer num = 100;
                    if (webView2.getSettings().getTextZoom() == 100) {
                        num = null;
                    }
                    if (num != null) {
                        int intValue = num.intValue();
                        webView2.getSettings().setTextZoom(intValue);
                    }
                }
                return;
        }
    }
}
