/*
 * Resolves a link href to a publication href by path, dropping query, fragment and leading slashes
 * on both sides. Each publication href becomes a candidate ordered by its list index. The raw-path
 * resolver is tried first. Only on a miss is a resolver over URL-decoded paths built, on first
 * use, and given the decoded href.
 */
package app.reader5

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

class HrefResolver(publicationHrefs: List<String>) {
    private val candidates: ArrayList<PathCandidate> =
        publicationHrefs.mapIndexedTo(ArrayList(publicationHrefs.size)) { index, href ->
            val path = href.substringBefore('?').substringBefore('#').trimStart('/')
            PathCandidate(path, path, index)
        }
    private val resolver = PathResolver(candidates)
    private val lazyResolver = lazy(LazyThreadSafetyMode.NONE) {
        PathResolver(candidates.mapTo(ArrayList()) { candidate ->
            candidate.copy(comparisonPath = candidate.comparisonPath.urlDecode() ?: candidate.comparisonPath)
        })
    }

    fun resolveHref(href: String?): String? {
        // Null, blank or over-1024-character hrefs give null.
        val safeHref = href?.takeIf { it.isNotBlank() && it.length <= 1024 } ?: return null
        // Absolute URLs lose their scheme and host.
        val referencedPath = (if (safeHref.contains("://")) {
            safeHref.substringAfter("://").substringAfter('/', "")
        } else {
            safeHref
        })
            .substringBefore('?')
            .substringBefore('#')
            .trimStart('/')
            .takeIf { it.isNotBlank() }
            ?: return null
        if (referencedPath.split('/').any { it == ".." }) return null
        return resolver.resolve(referencedPath)
            ?: lazyResolver.value.resolve(referencedPath.urlDecode() ?: referencedPath)
    }

    private fun String.urlDecode(): String? =
        runCatching { URLDecoder.decode(this, StandardCharsets.UTF_8.name()) }.getOrNull()
}
