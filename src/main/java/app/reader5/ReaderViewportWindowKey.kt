/*
 * Identifies a viewport window by slice fingerprint and layout revision.
 */
package app.reader5

internal data class ReaderViewportWindowKey(
    val sliceFingerprint: String,
    val layoutRevision: Long,
)
