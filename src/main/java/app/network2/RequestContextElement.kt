package app.network2

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Marks a coroutine that is itself building a request on behalf of the header injector;
 * [WsHeaderInjector] refuses to add session headers from inside such a coroutine.
 */
class RequestContextElement : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<RequestContextElement>
}
