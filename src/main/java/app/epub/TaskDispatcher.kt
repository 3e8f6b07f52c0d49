/*
 * Launches the web view screen from a URL and option flags, and wraps an integer kind. openWebView
 * turns the flag bits into a title-visibility flag and an optional blank title, then starts the
 * activity with those values as extras.
 */
package app.epub

import android.content.Context
import android.content.Intent
import com.pelnetec.talnenia.ui.CommWebViewActivity
import java.util.Collections

class TaskDispatcher {
    @JvmField
    val kind: Int

    constructor(kind: Int, shared: Boolean) {
        this.kind = kind
    }

    constructor(kind: Int) {
        this.kind = kind
        // Only kind 27 is accepted here and any other value throws, while the two-argument
        // constructor stores any kind unchecked.
        when (kind) {
            27 -> {
                val list: List<*> = Collections.EMPTY_LIST
            }

            else -> throw IllegalArgumentException("TaskDispatcher kind $kind")
        }
    }

    companion object {
        /**
         * Opens [CommWebViewActivity] for [url].
         *
         * Bit 4 of [flags] shows the title; bit 8 replaces [titleName] with an empty one.
         */
        @JvmStatic
        fun openWebView(
            ctx: Context,
            url: String,
            titleName: String?,
            flags: Int
        ) {
            val showTitle = (flags and 4) != 0
            val hasDefaultTitle = (flags and 8) != 0
            var titleName = titleName
            if (hasDefaultTitle) {
                // Mask 8 overrides the passed title, so flags 12 show a title bar with an empty
                // title.
                titleName = ""
            }
            val intent = Intent(ctx, CommWebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("showTitle", showTitle)

            intent.putExtra("titleName", titleName)
            intent.putExtra("com.pelnetec.talnenia.extra.SSO_CAPABILITY_NONCE", null as String?)
            ctx.startActivity(intent)
        }

    }
}
