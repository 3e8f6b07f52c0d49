package app.core2;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.login.PendingRequests;
import app.tts4.SdkInitializer;
import com.pelnetec.talnenia.ui.CommWebViewActivity;
import com.pelnetec.talnenia.ui.account.SSOLoginActivity;
import com.pelnetec.talnenia.ui.user.feedback.FaqArticleDetailActivity;

import java.util.LinkedHashMap;

import tasks.TaskRunnable;
import web.ActivityHost;
import web.WebViewHost;

/**
 * Kind selects the owner type: 0 is a CommWebViewActivity, 1 is a FaqArticleDetailActivity, and
 * any other kind is a WebViewHost. The owner is cast to match, so a mismatched kind throws
 * ClassCastException.
 */
public final class CommWebChromeClient extends WebChromeClient {
    public final int kind;
    public final KeyEvent.Callback owner;

    public CommWebChromeClient(KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.owner = callback;
    }

    @Override
    public final void onProgressChanged(WebView webView, int i) {
        int i2 = this.kind;
        KeyEvent.Callback obj = this.owner;
        switch (i2) {
            case 0:
                super.onProgressChanged(webView, i);
                CommWebViewActivity commWebViewActivity = (CommWebViewActivity) obj;
                commWebViewActivity.getProgressBar().setProgress(i);
                return;
            case 1:
                // The FAQ web view is made VISIBLE only at 100 percent, so a partly rendered
                // article is never shown.
                if (i == 100) {
                    ((FaqArticleDetailActivity) obj).getWebView().setVisibility(0);
                }
                super.onProgressChanged(webView, i);
                return;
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
        }
    }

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

    @Override
    public boolean onJsPrompt(WebView webView, String str, String str2, String str3, JsPromptResult jsPromptResult) {
        int i = this.kind;
        KeyEvent.Callback obj = this.owner;
        boolean z = true;
        switch (i) {
            case 0:
                CommWebViewActivity commWebViewActivity = (CommWebViewActivity) obj;
                SdkInitializer sdkInitializer = SdkInitializer.INSTANCE;
                // The SSO path runs only when str equals the configured SSO prompt message. str2
                // is forwarded as the token JSON.
                boolean equals = SdkInitializer.requireSdk().config.getSsoPromptMessage().equals(str);
                if (equals) {
                    Intent intent = new Intent(commWebViewActivity, (Class<?>) SSOLoginActivity.class);
                    intent.putExtra("UserTokenBeanJson", str2);
                    intent.putExtra("com.pelnetec.talnenia.extra.SSO_CAPABILITY_NONCE", commWebViewActivity.ssoCapabilityNonce);
                    commWebViewActivity.startActivity(intent);
                    LinkedHashMap requests = PendingRequests.callbacks;
                    // The pending request for this nonce is dropped once the login screen has been
                    // started.
                    PendingRequests.cancel(commWebViewActivity.ssoCapabilityNonce, false);
                    // The prompt is answered before the activity finishes, because the page's
                    // script waits until the result is confirmed or cancelled.
                    if (jsPromptResult != null) {
                        jsPromptResult.confirm();
                    }
                    commWebViewActivity.finish();
                } else {
                    z = super.onJsPrompt(webView, str, str2, str3, jsPromptResult);
                }
                return z;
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
            default:
                return super.onJsPrompt(webView, str, str2, str3, jsPromptResult);
        }
    }
}
