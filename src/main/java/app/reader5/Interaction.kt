/*
 * Immutable interaction event carrying a content kind, two link strings and optional coordinates.
 */
package app.reader5

data class Interaction(
    val scheme: ContentKind,
    val businessUrl: String,
    val sourceHref: String,
    val coordinates: Coordinates?,
) : InteractionEvent
