/*
 * Module-internal interaction event that wraps a single viewport probe snapshot.
 */
package app.reader5

internal data class Probe(
    val snapshot: ViewportProbe,
) : InteractionEvent
