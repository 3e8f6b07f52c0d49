/*
 * Runs a one-argument callback whose body is chosen by the selector fixed at construction.
 * Selector 4 returns a Throwable's cause. Selectors 8, 10, 11, 14 and 15 write fixed default
 * entries into a mutable map. The other listed selectors only cast their input and return Unit. A
 * wrong input type makes the cast throw.
 */
package app.callbacks

import android.content.Context
import kotlin.Unit

/**
 * Each selector picks one fixed callback body; any other selector falls to the else branch,
 * which throws IllegalArgumentException.
 */
class ActionDispatcher2(
    val selector: Int
) : (Any?) -> Any? {

    /**
     * The captured argument is dropped, and only the selector is kept.
     */
    constructor(selector: Int, captured: Any?) : this(selector)

    override fun invoke(input: Any?): Any? {
        return when (selector) {
            // This returns null when the throwable has no cause.
            4 -> (input as Throwable).cause
            5 -> {
                input as Map<*, *>
                Unit
            }
            6 -> {
                input as Map<*, *>
                Unit
            }
            7 -> {
                input as Map<*, *>
                Unit
            }
            8 -> {
                // The cast checks only that input is a Map, not its key or value types. Putting a
                // key replaces any value already stored there, and the map must accept writes.
                val properties = input as MutableMap<String, Any>
                properties["e_trigger"] = "initial"
                Unit
            }
            9 -> {
                input as Map<*, *>
                Unit
            }
            10 -> {
                val properties = input as MutableMap<String, Any>
                // All three counts are reset to 0 together, so a caller sees a consistent empty
                // state.
                properties["n_product_count"] = 0
                properties["n_coupon_count"] = 0
                properties["n_purchased_count"] = 0
                Unit
            }
            11 -> {
                val properties = input as MutableMap<String, Any>
                properties["b_unpaid_order"] = false
                Unit
            }
            12 -> {
                input as Map<*, *>
                Unit
            }
            13 -> {
                input as Map<*, *>
                Unit
            }
            14 -> {
                val properties = input as MutableMap<String, Any>
                properties["n_product_count"] = 0
                properties["n_total_pages"] = 0
                properties["b_has_next"] = false
                Unit
            }
            15 -> {
                val properties = input as MutableMap<String, Any>
                properties["n_product_count"] = 0
                properties["n_total"] = 0
                properties["b_has_next"] = false
                Unit
            }
            18 -> {
                // The Long is checked but not used, so a non-Long input throws.
                input as Long
                Unit
            }
            else -> throw IllegalArgumentException("ActionDispatcher2: unknown selector $selector")
        }
    }
}
