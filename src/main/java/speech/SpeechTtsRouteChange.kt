/*
 * Describes one route change: an action, an optional reason, the source and target routes, and an
 * announce flag that is false unless set.
 */
package speech

data class SpeechTtsRouteChange(val action: String, val reason: String?, val from: String, val to: String, val announce: Boolean = false) {
    override fun toString(): String = "SpeechTtsRouteChange(action=$action, reason=$reason, from=$from, to=$to, announce=$announce)"
}
