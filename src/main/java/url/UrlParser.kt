package url

import android.net.Uri
import direction.AbsoluteHref
import direction.Href
import direction.RelativeHref

/**
 * Turns the string form of a publication link into an [Href].
 */
object UrlParser {

    /**
     * An absolute, hierarchical URL gives an [AbsoluteHref], a relative reference a
     * [RelativeHref]; a blank string or an opaque URL such as "mailto:x@y" gives null.
     */
    fun parseHref(href: String): Href? {
        if (href.isBlank()) return null
        val uri = Uri.parse(href)
        return try {
            if (uri.isRelative) RelativeHref(uri) else AbsoluteHref(uri)
        } catch (_: IllegalArgumentException) {
            null
        }
    }
}
