/*
 * Snapshot of one viewport report: source href, channel, sequence number, sent and received
 * timestamps, scroll position, viewport height, and text at the top and bottom. toString prints
 * every field under a different class name.
 */
package app.reader5

internal data class ViewportProbe(
    val sourceHref: String,
    val channel: String,
    val sequence: Long,
    val sentAtMs: Long,
    val receivedAtMs: Long,
    val topText: String,
    val topPrefix: String,
    val bottomText: String,
    val scrollTop: Double,
    val viewportHeight: Double,
    val topDomText: String,
    val topDomPrefix: String,
) {
    override fun toString(): String =
        "ReaderViewportProbe(sourceHref=$sourceHref, channel=$channel, sequence=$sequence, " +
            "sentAtMs=$sentAtMs, receivedAtMs=$receivedAtMs, topText=$topText, topPrefix=$topPrefix, " +
            "bottomText=$bottomText, scrollTop=$scrollTop, viewportHeight=$viewportHeight, " +
            "topDomText=$topDomText, topDomPrefix=$topDomPrefix)"
}
