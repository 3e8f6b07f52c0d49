package network

/** Small edits of URL strings. */
object UrlUtils {

    /**
     * [url] without every query parameter called [name]; the other parameters keep their order and
     * the fragment stays. A URL without that parameter comes back unchanged.
     */
    fun removeQueryParameter(url: String, name: String): String {
        val fragmentStart = url.indexOf('#').let { if (it < 0) url.length else it }
        val queryStart = url.indexOf('?')
        if (queryStart < 0 || queryStart > fragmentStart) return url
        val pairs = url.substring(queryStart + 1, fragmentStart).split('&')
        val kept = pairs.filter { it.isNotEmpty() && it.substringBefore('=') != name }
        if (kept.size == pairs.size) return url
        val query = if (kept.isEmpty()) "" else "?" + kept.joinToString("&")
        return url.substring(0, queryStart) + query + url.substring(fragmentStart)
    }
}
