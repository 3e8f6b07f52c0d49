/*
 * Per-key gate that lets a matching FixedPageIdentity be consumed once, unless it is locked.
 */
package app.reader5

internal class TokenGate(val key: String) {
    var locked = false
    var consumed = false
    var paused = false
    var pending = false
    var token: FixedPageIdentity? = null
    var timeoutMs = 0L

    fun matches(token: FixedPageIdentity): Boolean {
        return !locked && !consumed && this.token == token
    }

    /**
     * Consuming clears pending; later calls do nothing because matches then fails.
     */
    fun consume(token: FixedPageIdentity) {
        if (!matches(token)) return
        this.consumed = true
        this.pending = false
    }
}
