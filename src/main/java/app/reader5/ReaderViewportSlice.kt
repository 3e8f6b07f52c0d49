/*
 * One viewport slice: its href, start and end progression, primary flag, edge text samples and
 * probe sequence.
 */
package app.reader5

data class ReaderViewportSlice(
    val href: String,
    val progression: Double,
    val endProgression: Double,
    val isPrimary: Boolean,
    val topText: String,
    val topPrefix: String,
    val bottomText: String,
    val probeSequence: Long,
    val topDomText: String,
    val topDomPrefix: String,
)
