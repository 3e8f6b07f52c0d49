/*
 * Holds a LoginStep target along with optional list, sheet and message payloads.
 */
package app.entity

import app.ui.SheetValue

class PendingRequest(
    val target: LoginStep,
    val list: ArrayList<*>?,
    val content: SheetValue?,
    message: List<*>?
) {
    val message: Any? = message
}
