/*
 * Adapts a no-argument action to a one-argument function that ignores its argument; kind decides
 * whether the action's result is returned, cast to Boolean, or dropped for Unit.
 */
package app.callbacks

class DelegatingFunction1(
    @JvmField val kind: Int,
    @JvmField val action: Function0<*>,
) : Function1<Any?, Any?> {

    /**
     * Kind 6 throws ClassCastException if action returns another type. Kinds 0 and 3 to 5 are in
     * DelegatingFunction1Pending.kt.
     */
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            1 -> {
                action.invoke()
                Unit
            }
            2 -> action.invoke()
            6 -> action.invoke() as Boolean
            7 -> {
                action.invoke()
                Unit
            }
            8 -> action.invoke()
            0, 3, 4, 5 -> throw IllegalArgumentException("DelegatingFunction1: kind $kind is in DelegatingFunction1Pending.kt")
            else -> {
                // Unlisted kinds such as 9 or -1 behave like kinds 1 and 7.
                action.invoke()
                Unit
            }
        }
    }
}
