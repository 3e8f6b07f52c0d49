/*
 * Shows one table's HTML in a zoomable WebView with scripts turned off, on a black full-screen
 * page with a close button. The HTML comes in the tableHtml extra, with optional head style
 * strings in headStyles. onCreate stops early, before any layout is set, when
 * redirectIfRestricted() handles the launch or the table HTML is empty. The system bars stay black
 * with light icons through SystemBarInsets, and also through immersionBar on versions before
 * Android 15.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import app.tts4.BaseActivity
import com.pelnetec.talnenia.R
import app.util9.AppUtil
import app.util9.SystemBarInsets

class TableViewerActivity : BaseActivity() {
    /**
     * Created along with the activity and attached to the WebView in onCreate.
     */
    private val webViewClient = ReaderWebViewClient(1, this)

    override fun applyStatusBar() {
        val systemBarColor = getColor(R.color.black)
        SystemBarInsets.applySystemBarColors(
            this,
            systemBarColor,
            immersive,
            transparentNav,
            false,
        )
        SystemBarInsets.setSystemBarColors(
            activity = this,
            statusBarColor = systemBarColor,
            navigationBarColor = systemBarColor,
            lightStatusBars = false,
            lightNavigationBars = false,
        )
    }

    /**
     * The transition is set after super.finish() so that it applies to this activity's exit,
     * including the close-button path.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_normal, R.anim.anim_scale_alpha_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) {
            return
        }

        if (!AppUtil.isAndroid15OrLater()) {
            val bar = immersionBar
            val barContext = this
            bar.statusBarColorInt(barContext.getColor(R.color.black))
            bar.navigationBarColorInt(barContext.getColor(R.color.black))
            bar.statusBarDarkFont(false)
            bar.navigationBarDarkIcon(false, 0.2f)
            bar.init()
        }

        // A missing tableHtml becomes empty and closes the screen, while a missing headStyles
        // becomes an empty list and adds no styles.
        val tableHtml = intent.getStringExtra("tableHtml").orEmpty()
        val styleNodes = intent.getStringArrayListExtra("headStyles").orEmpty()
        if (tableHtml.isEmpty()) {
            finish()
            return
        }

        setContentView(R.layout.table_viewer_activity)
        SystemBarInsets.applyStatusBarPadding(findViewById<View>(R.id.table_viewer_top_RelativeLayout))

        findViewById<WebView>(R.id.table_viewer_WebView).apply {
            settings.apply {
                // Scripts inside the table HTML never run; wide viewport with overview mode opens
                // a wide table zoomed out to fit, and pinch zoom works without on-screen controls.
                javaScriptEnabled = false
                setSupportZoom(true)
                builtInZoomControls = true
                displayZoomControls = false
                useWideViewPort = true
                loadWithOverviewMode = true
            }
            setBackgroundColor(Color.BLACK)
            webViewClient = this@TableViewerActivity.webViewClient
            // The headStyles come after the base style, so their rules override base rules of
            // equal specificity, except the !important border and alignment rules. The max-content
            // wrapper lets a wide table extend past the screen on a white page, and the null base
            // URL leaves relative links with nothing to resolve against.
            loadDataWithBaseURL(
                /* baseUrl = */ null,
                /* data = */
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes, minimum-scale=0.1, maximum-scale=5\"/><style>html,body{margin:0;background:#000000;}body{padding:16px 16px 32px;color:#202327;}.wd-viewer-page{background:#FFFFFF;width:max-content;min-width:100%;box-sizing:border-box;}table{border-collapse:collapse;width:max-content;min-width:100%;max-width:none;margin:0 auto;}td,th{white-space:normal;}td, th{padding:0.3em 0.5em;box-sizing:border-box;vertical-align:top !important;border-right:1px solid currentColor !important;border-bottom:1px solid currentColor !important;border-top:0 !important;border-left:0 !important;}tr:first-child > td, tr:first-child > th{border-top:1px solid currentColor !important;}td:first-child, th:first-child{border-left:1px solid currentColor !important;}</style>" +
                    styleNodes.joinToString("") +
                    "</head><body><div class=\"wd-viewer-page\">" +
                    tableHtml +
                    "</div></body></html>",
                /* mimeType = */ "text/html",
                /* encoding = */ "utf-8",
                /* historyUrl = */ null,
            )
        }

        // The close button goes through the overridden finish, so it gets the same exit animation.
        findViewById<ImageView>(R.id.table_viewer_close_ImageView).setOnClickListener {
            finish()
        }
    }

    override fun getStatusBarColor(): Int = getColor(R.color.black)
}
