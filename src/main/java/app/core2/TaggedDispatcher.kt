/*
 * Chooses behaviour by an integer kind: view events open an account security screen from an order
 * screen, accept and submit registration, or run a stored function, while build and putElement
 * treat the target as an ordered JSON map. Each method casts the target without checking kind, so
 * kind and target must be paired by the caller.
 */
package app.core2

import android.content.Intent
import android.util.SparseArray
import android.view.View
import com.pelnetec.talnenia.ui.AccountSecurityActivity
import com.pelnetec.talnenia.ui.account.OrderDetailActivity
import com.pelnetec.talnenia.ui.account.register.RegisterActivity
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import app.epub.TaskDispatcher

/**
 * Multi-purpose callback: [kind] selects the behaviour and the type held in [target].
 */
class TaggedDispatcher(
    val kind: Int,
    var target: Any?,
) {

    /**
     * The flag is not read; target starts null and must be assigned before any method casts it.
     */
    constructor(kind: Int, flag: Boolean) : this(kind, null)

    /**
     * Only the listed kinds get a dedicated initial target; any other kind is refused (its
     * targets are in TaggedDispatcherPending).
     */
    constructor(kind: Int) : this(kind, null) {
        // Example: kind 19 starts with an empty LinkedHashMap, the starting target that build and
        // putElement can cast.
        target = when (kind) {
            5 -> SparseArray<Any?>()
            8 -> TaskDispatcher(15, false)
            12 -> AtomicInteger(0)
            19 -> LinkedHashMap<String, JsonElement>()
            else -> throw IllegalArgumentException("TaggedDispatcher: no initial target for kind $kind")
        }
    }

    /**
     * The view, type and value are not read.
     */
    fun onViewEvent(c: View, type: String, value: Any?) {
        when (this.kind) {
            3 -> {
                val original = this.target as OrderDetailActivity
                original.startActivity(
                    Intent(original, AccountSecurityActivity::class.java)
                )
            }
            7 -> {
                val original = this.target as RegisterActivity
                // The box is checked first so it is already checked when submit runs.
                original.agreeCheckBox.setChecked(true)
                original.presenter!!.submit(app.countrycode.RegisterActivityAction2(original, 0), false)
            }
            else -> {
                (this.target as Function0<*>).invoke()
            }
        }
    }

    fun build(): JsonObject {
        // LinkedHashMap keeps insertion order, so keys appear in putElement order.
        return JsonObject(target as LinkedHashMap<String, JsonElement>)
    }

    fun putElement(key: String, element: JsonElement): JsonElement? {
        // Returns the element formerly under key, or null for a new key; a duplicate key replaces
        // its value.
        return (target as LinkedHashMap<String, JsonElement>).put(key, element)
    }
}
