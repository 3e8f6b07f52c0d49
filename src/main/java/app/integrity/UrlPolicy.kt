package app.integrity

import java.net.URI

internal object UrlPolicy {
    private val ALLOWED_DOMAINS = setOf(
        "echo.example",
        "delta.example",
        "foxtrot.example",
        "alpha.example",
        "bravo.example",
        "charlie.example",
        "hotel.example",
        "golf.example",
        "india.example",
        "juliet.example",
    )

    /**
     * Sorts [url] into internal, external or blocked links.
     */
    fun classify(url: String?): LinkType {
        // Trusted hosts are checked first, so an allowed HTTPS link is internal before the looser
        // rules below apply.
        if (isTrustedHost(url)) return LinkType.INTERNAL

        val uri = runCatching { URI(url) }.getOrNull() ?: return LinkType.BLOCKED
        if (uri.scheme == "about" && uri.rawSchemeSpecificPart == "blank") return LinkType.INTERNAL
        val https = uri.scheme.equals("https", ignoreCase = true) ||
            uri.scheme.equals("http", ignoreCase = true)
        // Links without an http or https scheme, without a host, or carrying user info are
        // blocked.
        if (!https || uri.host.isNullOrBlank() || uri.userInfo != null) return LinkType.BLOCKED

        return LinkType.EXTERNAL
    }

    /**
     * True for HTTPS URLs on the default port, without user info, whose host
     * (ignoring case and trailing dots) is one of the allowed domains or a
     * subdomain of one.
     */
    fun isTrustedHost(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        val uri = runCatching { URI(url) }.getOrNull() ?: return false
        if (!uri.scheme.equals("https", ignoreCase = true) || uri.userInfo != null) return false
        // -1 means no explicit port.
        if (uri.port !in setOf(-1, 443)) return false
        val host = uri.host?.lowercase() ?: return false
        // A trailing dot is stripped, so "delta.example." matches. The leading-dot suffix keeps
        // "xdelta.example" from matching.
        val host2 = host.trimEnd('.')
        return ALLOWED_DOMAINS.any { domain ->
            host2 == domain || host2.endsWith(".$domain", ignoreCase = false)
        }
    }
}
