/*
 * Immutable value pairing a UrlSegment kind with a Long id.
 */
package app.download2

data class Target(val kind: UrlSegment, val id: Long)
