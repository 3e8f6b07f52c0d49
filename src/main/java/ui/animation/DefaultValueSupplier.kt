/*
 * Function taking no arguments that always returns EmptyResult.value.
 */
package ui.animation

object DefaultValueSupplier : Function0<Any?> {
    override fun invoke(): Any? {
        return EmptyResult.value
    }

}
