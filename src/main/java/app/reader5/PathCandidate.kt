/*
 * Holds a path to match on, the path to return, and a tie-break order.
 */
package app.reader5

data class PathCandidate(
    val comparisonPath: String,
    val publicationPath: String,
    val order: Int,
) {
    override fun toString(): String =
        "Candidate(comparisonPath=$comparisonPath, publicationPath=$publicationPath, order=$order)"
}
