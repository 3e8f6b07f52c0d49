package direction

import android.net.Uri
import java.net.URI

/**
 * A reference to a resource of a publication: either an absolute URL ([AbsoluteHref]) or a
 * reference relative to the publication's root ([RelativeHref]), backed by an Android [Uri].
 * Two hrefs are equal when their string forms are.
 */
sealed class Href(val uri: Uri) {

    val fragment: String? get() = uri.fragment

    val path: String? get() = uri.path

    /**
     * Lowercases the scheme and the authority and removes "." and ".." path segments, so that two
     * spellings of the same resource compare alike. An href that cannot be normalized is returned as it is.
     */
    fun normalize(): Href {
        val normalized = try {
            Uri.parse(URI(uri.toString()).normalize().toString()).buildUpon()
                .scheme(uri.scheme?.lowercase())
                .encodedAuthority(uri.encodedAuthority?.lowercase())
                .build()
        } catch (_: Exception) {
            return this
        }
        return if (this is AbsoluteHref) AbsoluteHref(normalized) else RelativeHref(normalized)
    }

    override fun toString(): String = uri.toString()

    override fun equals(other: Any?): Boolean =
        other is Href && other.javaClass == javaClass && other.toString() == toString()

    override fun hashCode(): Int = toString().hashCode()
}

/** An absolute, hierarchical URL such as "https://host/a.html" or "file:///book/a.html". */
class AbsoluteHref(uri: Uri) : Href(uri) {
    init {
        require(uri.isAbsolute && uri.isHierarchical)
    }
}

/** A reference without a scheme, such as "OEBPS/chapter1.xhtml#p3". */
class RelativeHref(uri: Uri) : Href(uri) {
    init {
        require(uri.isRelative)
    }
}
