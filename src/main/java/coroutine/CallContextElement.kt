/*
 * Holds one h_2 under a fixed key; a0, J and S hand their work to a_2, while V calls the operation
 * once with the initial value and this element.
 */
package coroutine

import at.f_2
import at.g_2
import at.h_2
import app.utils.a_2
import app.epub.AppHelper

class CallContextElement(val callContext: h_2) : f_2 {
    override val key: g_2
        get() = Key

    override fun a0(key: g_2): f_2? =
        a_2.k(this, key)

    override fun J(key: g_2) : h_2 =
        a_2.v(this, key)

    override fun S(context: h_2) : h_2 =
        a_2.y(this, context)

    override fun V(initial: Any?, operation: Function2<Any?, f_2, Any?>) : Any? =
        operation.invoke(initial, this)

    companion object {
        // One instance shared by every element, so all of them report the same key.
        @JvmField
        val Key: AppHelper = AppHelper(15)
    }
}
