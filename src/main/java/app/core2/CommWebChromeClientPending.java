package app.core2;

import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import tasks.TaskRunnable;
import web.ActivityHost;
import web.WebViewHost;

/**
 * Members of CommWebChromeClient that nothing in the app calls; moved out unchanged: they serve
 * kind 2 and other kinds (a WebViewHost owner), which no caller builds, and need web.WebViewHost,
 * web.ActivityHost and tasks.TaskRunnable, which exist nowhere.
 */
final class CommWebChromeClientPending extends WebChromeClient {
    public final int kind;
    public final KeyEvent.Callback owner;

    public CommWebChromeClientPending(KeyEvent.Callback owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    // From onProgressChanged(WebView, int), the switch on kind:
    /*
            default:
                WebViewHost webViewHost = (WebViewHost) obj;
                // 0, 4 and 8 are VISIBLE, INVISIBLE and GONE. Above 90 the bar is hidden but keeps
                // its space. With progress turned off, it is removed from the layout.
                if (webViewHost.options.showProgress) {
                    if (i > 90) {
                        webViewHost.progressBar.setVisibility(4);
                        return;
                    } else {
                        // Only an INVISIBLE bar is shown again. For example, after a load has
                        // passed 90, a new load at 10 brings the bar back.
                        if (webViewHost.progressBar.getVisibility() == 4) {
                            webViewHost.progressBar.setVisibility(0);
                        }
                        webViewHost.progressBar.setProgress(i);
                        return;
                    }
                }
                webViewHost.progressBar.setVisibility(8);
                return;
    */

    @Override
    public void onReceivedTitle(WebView webView, String str) {
        // Only kind 2 replaces the title. The other kinds keep the default behaviour.
        if (this.kind != 2) {
            super.onReceivedTitle(webView, str);
            return;
        }
        WebViewHost webViewHost = (WebViewHost) this.owner;
        ActivityHost activityHost = (ActivityHost) webViewHost.controller;
        // Locks the same ActivityHost as the kind 2 prompt handler, so title and prompt updates
        // never interleave.
        synchronized (activityHost) {
            // Skips titles that start with "http" or that end the current URL, so a raw address
            // never replaces the title.
            if (!str.startsWith("http") && !webViewHost.getUrl().endsWith(str)) {
                activityHost.titleBar.getTitle().setText(str);
            }
        }
    }

    // From onJsPrompt(WebView, String, String, String, JsPromptResult), the switch on kind:
    /*
            case 2:
                // A prompt carrying an SDK result page is handed to the host on the UI thread.
                WebViewHost webViewHost = (WebViewHost) obj;
                ActivityHost activityHost = (ActivityHost) webViewHost.controller;
                synchronized (activityHost) {
                    if (str2.startsWith("<head>") && str2.contains("sdk_result_code:")) {
                        activityHost.activity.runOnUiThread(new TaskRunnable(16, activityHost));
                    }
                    // Every kind 2 prompt is cancelled, and true is returned below, so no prompt
                    // dialog is ever shown for it.
                    jsPromptResult.cancel();
                }
                return true;
    */
}
