/*
 * Wraps one Long value as a one-argument function whose behaviour depends on kind. Depending on
 * kind, it writes analytics map fields, tests shelf categories or login records, returns the
 * value, or binds it into an SQL statement. Predicate kinds return a Boolean, kind 15 returns the
 * value, and every other kind returns Unit.
 */
package app.analytics

import app.api.ApiHolder
import app.contact.LoginInfo
import db.SqlStatement
import app.shelf.entity.HomeShelfItemWithCategoriesEntity
import entity.store.serializers.Publisher
import kotlinx.serialization.decodeFromString

class ReaderActionLambda(val value: Long,val kind: Int): (Any?) -> Any? {
    override fun invoke(params: Any?): Any?{
        when (this.kind) {
            0 -> {
                val bundle = params as MutableMap<String, Any>
                bundle["n_bytes"] = this.value

            }

            1 -> {
                val bundle = params as MutableMap<String, Any>
                // Zero or negative totals are left out, while b_retry is always written as false.
                if (this.value > 0) {
                    bundle["n_bytes_total"] = this.value
                }
                bundle["b_retry"] = false

            }

            2 -> {
                val bundle = params as MutableMap<String, Any>
                bundle["activity_id"] = this.value.toString()

            }

            3 -> {
                val bundle = params as MutableMap<String, Any>
                bundle["product_id"] = this.value.toString()

            }

            4 -> {
                val entity = params as HomeShelfItemWithCategoriesEntity
                val rawJson = entity.categoriesJson

                // Malformed categories JSON counts as no categories, so the predicate returns
                // false instead of throwing.
                val decoded: List<Publisher> = try {
                    ApiHolder.json.decodeFromString<List<Publisher>>(rawJson)
                } catch (ignored: Throwable) {
                    emptyList()
                }
                return decoded.any { it.id == this.value }
            }

            7 -> {
                val entry = params as Map.Entry<*, *>
                val record = entry.value as LoginInfo
                // True when the login happened at or before the value; loginTime 100 against value
                // 150 gives true.
                return record.loginTime <= this.value
            }

            14 -> {
                val stmt = params as SqlStatement
                stmt.bindLong(1, this.value)

            }

            15 -> return this.value
            16 -> {
                val stmt = params as SqlStatement
                stmt.bindLong(1, this.value)

            }

            17 -> {
                val stmt = params as SqlStatement
                stmt.bindLong(1, this.value)

            }

            18 -> {
                val stmt = params as SqlStatement
                stmt.bindLong(1, this.value)

            }

            // Binds the constant 1 at index 1 and the value at index 2, unlike the other statement
            // kinds.
            19 -> {
                val stmt = params as SqlStatement
                stmt.bindLong(1, 1L)
                stmt.bindLong(2, this.value)

            }

            else -> {
                // Kinds not listed, such as 5, 6 or 8 to 13, also bind the value at index 1.
                val stmt = params as SqlStatement
                stmt.bindLong(1, this.value)

            }
        }
        return Unit
    }

}
