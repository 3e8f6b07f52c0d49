/*
 * Candidates are indexed twice: by whole comparison path, where the first duplicate wins, and by
 * last segment, with each list sorted by fewest slashes, then order.
 */
package app.reader5

/**
 * Maps source paths to publication paths: by exact path first, then by
 * file name with a matching path suffix.
 */
class PathResolver(candidates: ArrayList<PathCandidate>) {
    private val exactPaths: Map<String, String> = buildMap {
        for (candidate in candidates) {
            putIfAbsent(candidate.comparisonPath, candidate.publicationPath)
        }
    }
    private val pathsByName: Map<String, List<PathCandidate>> = candidates
        .groupBy { it.comparisonPath.substringAfterLast('/') }
        .mapValues { entry ->
            entry.value.sortedWith(
                compareBy<PathCandidate>({ it.comparisonPath.count { ch -> ch == '/' } })
                    .thenBy { it.order },
            )
        }

    fun resolve(sourcePath: String): String? {
        exactPaths[sourcePath]?.let { return it }
        val suffixMatches = pathsByName[sourcePath.substringAfterLast('/')] ?: return null
        // A match must end on a segment boundary: 'x/a/b.html' matches 'a/b.html' but 'xa/b.html'
        // does not, and the shallowest candidate wins.
        return suffixMatches.firstOrNull { candidate ->
            sourcePath.endsWith("/${candidate.comparisonPath}")
        }?.publicationPath
    }
}
