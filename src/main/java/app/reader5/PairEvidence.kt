package app.reader5

/**
 * Holds two page evidence values and records which of them comes first.
 */
data class PairEvidence(
    val wide: ReaderPageEvidence,
    val narrow: ReaderPageEvidence,
    val wideIsFirst: Boolean,
)
