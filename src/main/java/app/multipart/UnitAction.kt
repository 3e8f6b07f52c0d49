/*
 * Defines three shared no-argument actions built with kinds 1, 0 and 2, and invoking any of them
 * does nothing whatever its kind.
 */
package app.multipart

val UNIT_1: UnitAction = UnitAction(1)
val UNIT_0: UnitAction = UnitAction(0)
val UNIT_2: UnitAction = UnitAction(2)

class UnitAction(private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> { /* Do nothing */ }
            1 -> { /* Do nothing */ }
            2 -> {
                /* Do nothing */
            }
        }
    }
}
