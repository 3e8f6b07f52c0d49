/*
 * Records the share channel as an event property builder, passing 2 to its base constructor.
 */
package app.quote

import components.EventPropertyBuilder

data class ShareComplete(val channel: String) : EventPropertyBuilder(2)
