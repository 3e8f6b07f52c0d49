package app.quote

import app.store.LoadState

/**
 * Quote state of the order confirm screen: the token of the latest quote request, its load state
 * and its result. A token is current only while it is the installed one and the holder has not
 * been disposed, so results of older requests are ignored.
 */
class CheckoutStateHolder {
    /** Set by the screen when it creates the holder. */
    var onStateChanged: ((Any?) -> Any)? = null
    var token: Any? = null
    var state: LoadState = LoadState.EMPTY
    var result: Any? = null
    var disposed = false

    fun isCurrent(token: Any?): Boolean = !disposed && token != null && token === this.token
}
