/*
 * Applies a pair of nullable strings to whatever argument the kind expects: an event property map,
 * a c3.b0_2 receiver, a UserDbHelper, or a statement whose parameters 1 and 2 are bound. Kinds 2
 * to 4 return the result of c, a or i, and every other kind returns Unit.
 */
package app.analytics

import components.EventPropertyBuilder
import com.stripe.android.paymentsheet.verticalmode.c
import com.stripe.android.uicore.elements.a
import com.stripe.android.uicore.elements.compat.i
import account.store.SyncTransaction
import account.store.UserDbHelper

/** Shared function body; [kind] selects which of the actions runs. */
class StringPairAction(
    val first: String?,
    val second: String?,
    val kind: Int,
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            // Kinds 0 and 1 write the same theme and background entries, nulls included.
            0 -> {
                val map = p1 as MutableMap<String, Any?>
                map["e_theme"] = first
                map["e_background"] = second
            }
            1 -> {
                val map = p1 as MutableMap<String, Any?>
                map["e_theme"] = first
                map["e_background"] = second
            }
            2 -> {
                return c(first, second, p1 as c3.b0_2)
            }
            3 -> {
                return a(first, second, p1 as c3.b0_2)
            }
            4 -> {
                return i(first, second, p1 as c3.b0_2)
            }
            5 -> {
                val receiver = p1 as c3.b0_2
                // Kind 5 passes second even when it is null, while kind 6 skips that call in that
                // case.
                c3.y_2.f(receiver, first)
                c3.y_2.l(receiver, second)
            }
            6 -> {
                val receiver = p1 as c3.b0_2
                c3.y_2.f(receiver, first)
                second?.let { c3.y_2.l(receiver, it) }
            }
            // A null helper skips the transaction, but a non-null helper with a null second throws
            // NullPointerException before anything executes.
            7 -> {
                (p1 as UserDbHelper?)?.let { userDbHelper ->
                    val clientArchiveId = second!!
                    EventPropertyBuilder.execute(
                        userDbHelper.database,
                        SyncTransaction(
                            userDbHelper,
                            first,
                            clientArchiveId,
                            2
                        )
                    )
                }
            }
            // Kinds 8 to 10 bind first to parameter 1 and second to parameter 2 in the same way.
            8 -> {
                val stmt = p1 as zk.j_2
                stmt.g(1, first)
                stmt.g(2, second)
            }
            9 -> {
                val stmt = p1 as zk.j_2
                stmt.g(1, first)
                stmt.g(2, second)
            }
            10 -> {
                val stmt = p1 as zk.j_2
                stmt.g(1, first)
                stmt.g(2, second)
            }
            11 -> {
                val map = p1 as MutableMap<String, Any?>
                // e_route is set even when null, while e_tab is added only when second is present.
                map["e_route"] = first
                second?.let { map["e_tab"] = it }
            }
            else -> {
                // Covers kind 12 and any other unlisted value, including negatives. Here e_route
                // is the optional entry, and n_delay_ms is always 0 as a Long.
                val map = p1 as MutableMap<String, Any?>
                first?.let { map["e_route"] = it }
                map["e_source"] = second
                map["n_delay_ms"] = 0L
            }
        }
        return Unit
    }
}
