package com.bumptech.glide

import android.content.Context
import app.dialog.LoadingDialog
import app.download2.Target
import app.download2.UrlSegment
import core.LinkConfig
import java.net.URI

/** The app's small static helpers under this merged name. */
object e_2 {
    /** New loading-dialog options for [context]: cancelable, no text of its own. */
    @JvmStatic
    fun loadingDialogOptions(context: Context): LoadingDialog.Builder = LoadingDialog.Builder(context)

    /**
     * Reads a public content link `http(s)://<host>/<segment>/<id>` of [config]'s host: the
     * segment names the kind (UrlSegment), the id must be a positive number. Null for any other url.
     */
    @JvmStatic
    fun parseContentLink(url: String, config: LinkConfig): Target? {
        val uri = runCatching { URI(url.trim()) }.getOrNull() ?: return null
        val scheme = uri.scheme?.lowercase()
        if (scheme != "https" && scheme != "http") return null
        if (!uri.host.equals(config.host, ignoreCase = true)) return null
        val parts = uri.path.orEmpty().split('/').filter { it.isNotEmpty() }
        if (parts.size != 2) return null
        val kind = UrlSegment.values().firstOrNull { it.segment == parts[0] } ?: return null
        val id = parts[1].toLongOrNull()?.takeIf { it > 0 } ?: return null
        return Target(kind, id)
    }

    /** The canonical public link of [kind] [id] on [config]'s host; null for an id that is not positive. */
    @JvmStatic
    fun contentLinkOf(kind: UrlSegment, id: Long, config: LinkConfig): String? =
        if (id > 0) "https://${config.host}/${kind.segment}/$id" else null
}
