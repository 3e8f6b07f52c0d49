/*
 * Visual state callback whose kind picks what happens once a WebView's visual state is ready. Kind
 * 0 checks a ReadiumPageView against a FixedPageIdentity and may schedule a DispatchTask; any
 * other kind hands the WebView to a ScrollReadyCallback.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.webkit.WebView;

import app.html.ScrollReadyCallback;
import app.reader5.FixedPageIdentity;
import app.reader5.TokenGate;
import app.task.DispatchTask;

public final class WebViewVisualStateCallback extends WebView.VisualStateCallback {
    public final int kind;
    public final Object target;
    public final Object argument;

    public WebViewVisualStateCallback(int i, Object obj, Object obj2) {
        super();
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // android.webkit.WebView.VisualStateCallback
    public final void onComplete(long j) {
        switch (this.kind) {
            case 0:
                FixedPageIdentity pageIdentity = (FixedPageIdentity) this.argument;
                ReadiumPageView readiumPageView = (ReadiumPageView) this.target;
                // A destroyed view, or a layout gate that no longer matches this page or is not
                // paused, turns the callback into a no-op, so late callbacks for an older page do
                // nothing.
                if (!readiumPageView.destroyed) {
                    TokenGate tokenGate = readiumPageView.layoutState;
                    if (tokenGate.matches(pageIdentity) && tokenGate.paused) {
                        // pending is set before the task is posted for the next animation frame,
                        // so the gate already shows the pending work when that task runs.
                        tokenGate.pending = true;
                        readiumPageView.webView.postOnAnimation(new DispatchTask(11, readiumPageView, pageIdentity));
                        break;
                    }
                }
                break;
            default:
                ((ScrollReadyCallback) this.target).invoke((WebView) this.argument);
                break;
        }
    }
}
