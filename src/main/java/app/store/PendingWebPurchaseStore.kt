/*
 * Reads pending web purchase grants stored as JSON strings in a private SharedPreferences file,
 * keyed by grant id. findPending fetches the string for a key and parses it with fromJson. It
 * returns the record only if the record's own id equals the key. A blank key, a missing entry, or
 * any JSONException or IllegalArgumentException during parsing gives null.
 */
package app.store

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONException
import org.json.JSONObject

class PendingWebPurchaseStore(context: Context) {
    fun findPending(expectedId: String): GrantRecord? {
        if (expectedId.isBlank()) {
            return null
        }
        // A missing key returns null before any parsing.
        val stored = prefs.getString(expectedId, null) ?: return null
        var grant: GrantRecord
        // getLong, getInt and getString throw JSONException for missing or mistyped fields, and
        // the require checks throw IllegalArgumentException. Both of these end as null.
        try {
            grant = fromJson(JSONObject(stored))
        } catch (e: JSONException) {
            return null
        } catch (e: IllegalArgumentException) {
            return null
        }
        // A record stored under one key but carrying a different id is not returned.
        if (grant.id != expectedId) {
            return null
        }
        return grant
    }

    /**
     * Uses the application context, so the store keeps no reference to an activity passed in.
     */
    val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences("web_purchase_pending", Context.MODE_PRIVATE)

    companion object {
        @JvmStatic
        fun fromJson(root: JSONObject): GrantRecord {
            val productId = root.getLong("product")
            require(productId > 0)
            val type = root.getInt("type")
            // Type 1 targets the product alone. Type 2 also needs a positive order id, and any
            // other type throws.
            val target: PurchaseTarget = when (type) {
                1 -> ProductTarget(productId)
                2 -> {
                    val orderId = root.getLong("order")
                    require(orderId > 0)
                    OrderTarget(orderId, productId)
                }
                else -> throw IllegalArgumentException("invalid web target")
            }
            val productsJson = root.getJSONArray("products")
            val resourcesJson = root.getJSONArray("resources")
            val uid = root.getString("user")
            val process = root.getString("process")
            val generation = root.getLong("generation")
            val drmEpoch = root.getLong("drmEpoch")
            val identity = Identity(generation, drmEpoch, uid, process)
            // Identity is built first, but a blank user or process still throws before any record
            // is returned.
            require(!uid.isBlank() && !process.isBlank())
            val id = root.getString("id")
            // Products keep only positive ids and resources only non-empty strings, and each set
            // drops duplicates, so products [3, 0, -1, 3] give {3}.
            return GrantRecord(
                id,
                identity,
                target,
                (0 until productsJson.length()).map { productsJson.getLong(it) }.filter { it > 0 }.toSet(),
                (0 until resourcesJson.length()).map { resourcesJson.getString(it) }.filter { it.length > 0 }.toSet()
            )
        }
    }
}
