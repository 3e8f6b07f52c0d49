// The member of app.speech2.AssetRequestHandler that nothing in the app calls, moved out unchanged so the rest of
// the class compiles: a copy of AndroidX WebKit's WebViewAssetLoader path handling, written against its internals
// (assethelper.AssetContext, webloader.PathMapping) that exist nowhere in the project. This file is on
// build/excluded.txt until those classes exist.
package app.speech2

import android.content.res.AssetManager
import android.net.Uri
import android.webkit.WebResourceResponse
import assethelper.AssetContext
import io.sentry.android.core.AppLog
import webloader.PathMapping
import java.io.IOException
import java.util.zip.GZIPInputStream

private class AssetRequestHandlerPending(@JvmField val handlers: ArrayList<Any>) {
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
                AppLog.error("WebViewAssetLoader", "Error opening asset path: $path", e)
                // A failed open still ends the search; later mappings are not tried.
                return WebResourceResponse(null, null, null)
            }
        }
        return null
    }
}
