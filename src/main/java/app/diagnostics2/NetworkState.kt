/*
 * Equality on both fields decides whether a network event is recorded.
 */
package app.diagnostics2

data class NetworkState(val type: String, val cftConnected: Boolean)
