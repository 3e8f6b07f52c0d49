package app.core

import java.net.URI

/**
 * A URL with a scheme, such as the address a resource was read from.
 */
class AbsoluteUrl(val uri: URI) {
    init {
        require(uri.isAbsolute) { "Not an absolute URL: $uri" }
    }

    /** The scheme in lower case, for example "https". */
    fun scheme(): String = uri.scheme.lowercase()

    override fun equals(other: Any?): Boolean = other is AbsoluteUrl && other.uri == uri

    override fun hashCode(): Int = uri.hashCode()

    override fun toString(): String = uri.toString()
}
