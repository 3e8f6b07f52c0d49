/*
 * Shows a notification in a centred dialog with a title, a subtitle, a WebView body and close and
 * view actions. onCreate binds the views and sets the gravity. It then configures the WebView for
 * JavaScript, a single-column wide-viewport layout and the app's theme, and installs the
 * FaqWebViewClient built with this dialog. Callers set notification so the view action can open
 * its detail screen. unwrapAnchorTags strips links down to their text.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import app.feedback.FaqWebViewClient
import app.holder.WebViewUtils
import com.pelnetec.talnenia.entity.notification.NotificationEntity as NotificationItem
import app.tts4.TtsConfig
import app.util5.AppUtils
import app.util9.WebThemeUtil
import com.pelnetec.talnenia.R

class NotificationDialog(context: Context) : GravityDialog(context, 0), View.OnClickListener {
    lateinit var titleTextView: TextView
    lateinit var subTitleTextView: TextView
    lateinit var webView: WebView
    lateinit var closeTextView: TextView
    lateinit var viewTextView: TextView
    /**
     * Created at construction, before onCreate, so it already exists when the WebView is
     * configured.
     */
    val webClient = FaqWebViewClient(this, this.context)
    var notification: NotificationItem? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_notification_activity_layout)
        this.titleTextView =
            this.findViewById<TextView>(R.id.notification_activity_title_TextView)
        this.subTitleTextView =
            this.findViewById<TextView>(R.id.notification_activity_sub_title_TextView)
        this.webView =
            this.findViewById<WebView>(R.id.notification_activity_content_WebView)
        this.closeTextView =
            this.findViewById<TextView>(R.id.notification_activity_close_TextView)
        this.viewTextView =
            this.findViewById<TextView>(R.id.notification_activity_view_TextView)
        this.closeTextView.setOnClickListener(this)
        this.viewTextView.setOnClickListener(this)

        this.applyGravity(Gravity.CENTER)

        WebViewUtils.hardenWebView(webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.useWideViewPort = true
        // This call comes after the earlier setSupportZoom(true), so zoom support ends up off
        // while builtInZoomControls stays set.
        webView.settings.setSupportZoom(false)
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView.settings.loadWithOverviewMode = true
        // Dark rendering is switched on whenever the app theme is not light.
        WebThemeUtil.applyWebViewDarkMode(webView, !TtsConfig.isLightTheme())
        webView.webViewClient = this.webClient
    }

    /**
     * The property webView already compiles to a JVM getter named getWebView. This function
     * therefore needs another JVM name to avoid a signature clash, while Kotlin callers still
     * write getWebView().
     */
    @JvmName("requireWebView")
    fun getWebView(): WebView {
        return this.webView
    }

    override fun onClick(v: View) {
        if (v === this.closeTextView) {
            this.dismiss()
        } else if (v === this.viewTextView) {
            // Without a notification, the view action only closes the dialog.
            if (this.notification != null) {
                AppUtils.openNotificationDetail(
                    this.context,
                    this.notification!!.id,
                    this.notification!!.type,
                    null,
                )
            }

            this.dismiss()
        }
    }

    companion object {
        /**
         * Replaces the first anchor element with its inner text, including every identical copy,
         * then recurses on the result. Example: for see <a href="x">here</a> now, the tag starts
         * at 4, text1 is the whole element and text2 is here. The recursion then finds no tag and
         * returns see here now. An anchor starting at index 0, or one with no closing tag after
         * it, leaves the string unchanged.
         */
        fun unwrapAnchorTags(string: String): String {
            var newString = string
            val startTagIndex = newString.indexOf("<a href=")
            val endTagIndex = newString.indexOf("</a>")
            val find1 = endTagIndex + 4
            val text1: String
            val text2: String
            val header: String
            if (startTagIndex > 0 && find1 > startTagIndex) {
                text1 = newString.substring(startTagIndex, find1)
                val startTagIndex2 = text1.indexOf("\">") + 2
                val endTagIndex2 = text1.indexOf("</a>")
                if (startTagIndex2 > 0 && endTagIndex2 > startTagIndex2) {
                    text2 = text1.substring(startTagIndex2, endTagIndex2)
                } else {
                    return newString
                }
                header = newString.replace(text1, text2, false)
                newString = unwrapAnchorTags(header)
            }
            return newString
        }
    }
}
