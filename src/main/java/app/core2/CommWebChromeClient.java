/*
 * Reports web page progress and JavaScript prompts back to the owning screen. For a
 * CommWebViewActivity it drives the progress bar and turns a prompt matching the SSO SDK's
 * configured message into a hand-off to SSOLoginActivity. For a FaqArticleDetailActivity it
 * reveals the WebView once loading reaches 100, and other owners get the default prompt handling.
 */
package app.core2;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.login.PendingRequests;
import app.tts4.SdkInitializer;
import com.pelnetec.talnenia.ui.CommWebViewActivity;
import com.pelnetec.talnenia.ui.account.SSOLoginActivity;
import com.pelnetec.talnenia.ui.user.feedback.FaqArticleDetailActivity;

import java.util.LinkedHashMap;

/**
 * Kind selects the owner type: 0 is a CommWebViewActivity, 1 is a FaqArticleDetailActivity, and
 * any other kind is a WebViewHost (that role is in CommWebChromeClientPending). The owner is cast to match, so a mismatched kind throws
 * ClassCastException.
 */
public final class CommWebChromeClient extends WebChromeClient {
    public final int kind;
    public final KeyEvent.Callback owner;

    public CommWebChromeClient(KeyEvent.Callback owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Kinds other than 0 and 1 return without calling the superclass.
     */
    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        KeyEvent.Callback obj = this.owner;
        switch (this.kind) {
            case 0:
                super.onProgressChanged(webView, newProgress);
                CommWebViewActivity commWebViewActivity = (CommWebViewActivity) obj;
                commWebViewActivity.getProgressBar().setProgress(newProgress);
                return;
            case 1:
                // The WebView is made visible only at exactly 100, so a page that stops loading
                // earlier stays hidden.
                if (newProgress == 100) {
                    ((FaqArticleDetailActivity) obj).getWebView().setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(webView, newProgress);
                return;
        }
    }

    @Override
    public boolean onJsPrompt(WebView webView, String str, String str2, String str3, JsPromptResult jsPromptResult) {
        KeyEvent.Callback obj = this.owner;
        boolean z = true;
        switch (this.kind) {
            case 0:
                CommWebViewActivity commWebViewActivity = (CommWebViewActivity) obj;
                SdkInitializer sdkInitializer = SdkInitializer.INSTANCE;
                // equals is called on the configured message, so a null prompt message fails the
                // match and falls through to default handling.
                boolean equals = SdkInitializer.requireSdk().getConfig().getSsoPromptMessage().equals(str);
                // On a match, str2 is forwarded as the user token JSON along with the activity's
                // nonce, the pending request under that nonce is cancelled, the prompt is
                // confirmed so the page is not left waiting, and the activity finishes. Returning
                // true tells the WebView the prompt was handled.
                if (equals) {
                    Intent intent = new Intent(commWebViewActivity, (Class<?>) SSOLoginActivity.class);
                    intent.putExtra("UserTokenBeanJson", str2);
                    intent.putExtra("com.pelnetec.talnenia.extra.SSO_CAPABILITY_NONCE", commWebViewActivity.getSsoCapabilityNonce());
                    commWebViewActivity.startActivity(intent);
                    LinkedHashMap requests = PendingRequests.callbacks;
                    PendingRequests.cancel(commWebViewActivity.getSsoCapabilityNonce(), false);
                    if (jsPromptResult != null) {
                        jsPromptResult.confirm();
                    }
                    commWebViewActivity.finish();
                } else {
                    z = super.onJsPrompt(webView, str, str2, str3, jsPromptResult);
                }
                return z;
            default:
                return super.onJsPrompt(webView, str, str2, str3, jsPromptResult);
        }
    }
}
