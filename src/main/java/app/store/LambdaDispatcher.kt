/*
 * Casts the single argument according to kind. It returns Progress book ids, raw or trimmed, a
 * StoreItem product id, or checks against ValidityStatus.Valid. It can also build an encoded query
 * pair or log and return Unit. Any unlisted kind formats a byte as two lowercase hex digits, so -1
 * gives ff.
 */
package app.store

import app.constants.ValidityStatus
import app.logging.EventLogger as AppLogger
import app.logging.EventLogger
import java.net.URLEncoder
import entity.store.serializers.Progress

// Shared body for several small lambdas; the kind selects which one runs.
class LambdaDispatcher(private val kind: Int) : Function1<Any?, Any?> {
    override operator fun invoke(p: Any?): Any? = when (kind) {
        1 -> (p as Progress).bookId
        2 -> (p as Progress).run { bookId.trim().toString() }
        3 -> (p as StoreItem).productId
        4 -> (p as kotlin.Throwable).run {
            EventLogger.log("OrderConfirm", "[ORDER_CONFIRM] web recovery preparation unavailable")
            Unit
        }
        5 -> (p as Int) == ValidityStatus.Valid.value
        6 -> (p as Int) != ValidityStatus.Valid.value
        // Each plus from URLEncoder is replaced with %20, so name "a b" with value "c" yields
        // a%20b=c.
        7 -> (p as QueryParam).run {
            "${URLEncoder.encode(name, Charsets.UTF_8.name()).replace("+", "%20", false)}=${URLEncoder.encode(value, Charsets.UTF_8.name()).replace("+", "%20", false)}"
        }
        28 -> {
            AppLogger.log(p as String, "SsoAccountStore")
            Unit
        }
        else -> String.format("%02x", (p as Byte).toInt() and 0x000000ff)
    }
}
