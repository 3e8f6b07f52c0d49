/*
 * Pairs a link's display text with the URL to open in a browser.
 */
package app.store

data class Links(val displayUrl: String, val browserUrl: String)
