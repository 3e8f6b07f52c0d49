package app.speech2

import android.content.res.AssetManager
import android.net.Uri
import android.webkit.WebResourceResponse
import assethelper.AssetContext
import io.sentry.android.core.n_2
import webloader.PathMapping
import java.io.IOException
import java.util.zip.GZIPInputStream

/**
 * Holds a list that serves either as a stack of open brackets while scanning text,
 * or as the path mappings used to load WebView requests from the app's assets.
 */
class AssetRequestHandler(@JvmField val handlers: ArrayList<Any>) {

    constructor(kind: Int) : this(
        when (kind) {
            1 -> ArrayList<Any>()
            else -> ArrayList<Any>()
        }
    )

    /** Runs [trackBracket] over the characters of [text] from [start] until [end]. */
    fun trackRange(start: Int, end: Int, text: String) {
        for (index in start until end) {
            trackBracket(text[index])
        }
    }

    /**
     * Pushes an opening bracket, or pops back to the innermost opener matched by a
     * closing bracket. Returns true if [ch] opens a bracket or lies inside one.
     */
    fun trackBracket(ch: Char): Boolean {
        val closer = Brackets.pairs[ch]
        val stack = handlers
        val empty = stack.isEmpty()
        if (closer != null) {
            stack.add(ch)
        } else if (!empty && Brackets.closers.contains(ch)) {
            // Innermost opener closed by ch; an unmatched closer leaves the stack as is.
            val index = stack.indexOfLast { Brackets.pairs[it as Char] == ch }
            if (index >= 0) {
                // Drops that opener and all opened after it: stack ( [ with ) empties.
                while (stack.size > index) {
                    stack.removeAt(stack.size - 1)
                }
            }
        }
        // Uses the depth before popping, so the closer that ends a bracket counts as inside.
        return closer != null || !empty
    }

    /** Opens the resource indicated by the given [Uri] for reading. */
    fun openAssetResponse(uri: Uri): WebResourceResponse? {
        for (item in handlers) {
            val mapping = item as PathMapping
            val prefix: String = mapping.pathPrefix
            val scheme = uri.scheme!!
            // Only https requests matching this authority and path prefix are served; others try
            // the next mapping.
            val handled = if (scheme == "http" || scheme != "http" && scheme != "https" ||
                uri.authority!! != mapping.authority || !uri.path!!.startsWith(prefix)
            ) {
                null
            } else {
                mapping.handler
            } ?: continue
            // The prefix is treated as a regular expression.
            val path: String = uri.path!!.replaceFirst(prefix.toRegex(), "")

            try {
                val assets: AssetContext = handled.delegate as AssetContext
                // Asset paths take no leading slash; a lone slash is kept.
                val path2 = if (path.length > 1 && path[0] == '/') path.substring(1) else path
                val value = assets.context.assets.open(
                    path2,
                    AssetManager.ACCESS_STREAMING
                )

                // .svgz assets are gzip-compressed and are unzipped before serving.
                val open = if (path2.endsWith(".svgz")) GZIPInputStream(value) else value
                val mimeType = AssetContext.mimeType(path)
                return WebResourceResponse(mimeType, null, open)
            } catch (e: IOException) {
                n_2.c("WebViewAssetLoader", "Error opening asset path: $path", e)
                // A failed open still ends the search; later mappings are not tried.
                return WebResourceResponse(null, null, null)
            }
        }
        return null
    }
}
