/*
 * Bundles a sequenced viewport reading: primary href, progression values, session high-water mark,
 * interaction phase, fingerprint and its slices.
 */
package app.reader5

data class ReaderViewportSnapshot(
    val sequence: Long,
    val primaryHref: String,
    val progression: Double,
    val totalProgression: Double?,
    val sessionHighWater: Double,
    val slices: List<ReaderViewportSlice>,
    val interactionPhase: InteractionPhase,
    val sliceFingerprint: String,
    val viewportEndProgression: Double?,
    val viewportProgressionSpan: Double?,
) {
    /**
     * Throws NoSuchElementException when slices is empty.
     */
    val firstSlice: ReaderViewportSlice get() = slices.first()
}
