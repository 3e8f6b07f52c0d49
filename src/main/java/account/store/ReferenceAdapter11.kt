/*
 * Adapts an eleven-argument call, received as untyped values, into a typed result chosen by kind.
 * Kinds 0 and 1 fill in a SyncBatch directly, 2 and 3 go to DataFactory.create, and 4, 5, 6 and
 * every other value go to ItemFactory.create. Each branch unpacks the parameters by position:
 * non-null numeric slots accept any Number and are narrowed with toLong or toInt, while nullable
 * slots are cast to an exact boxed type. Only the SyncBatch branches replace nulls with defaults;
 * the factory branches pass nulls through.
 */
package account.store

import app.home.serializer.DataFactory
import app.home.serializer.SyncBatch
import app.model2.ItemFactory
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * kind is fixed at construction and picks the branch on every invoke; the other six arguments go
 * unchanged to FunctionReferenceImpl, which lets this object stand in as a Kotlin function
 * reference.
 */
class ReferenceAdapter11(
    arity: Int,
    bound: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int
) : FunctionReferenceImpl(arity, bound, owner, name, signature, flags),
    Function11<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?> {

    /**
     * Arguments are read by position only, so callers must supply them in the order each branch
     * unpacks them.
     */
    override fun invoke(
        p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?, p6: Any?, p7: Any?, p8: Any?, p9: Any?, p10: Any?, p11: Any?
    ): Any? {
        when (kind) {
            0 -> {
                // A slot cast to Number accepts any boxed numeric type and narrows it: an Int 7
                // gives 7L here, and a Double 3.9 in p4 gives homeType 3. A null in such a slot
                // throws instead of defaulting.
                val containerId = (p1 as Number).toLong()
                val containerKey = p2 as String?
                val containerTitle = p3 as String?
                val homeType = (p4 as Number).toInt()
                val status = (p5 as Number).toInt()
                // Nullable slots use an exact-type cast: p6 must be a String or null and p7 a Long
                // or null, so an Integer in p7 throws ClassCastException instead of widening.
                val language = p6 as String?
                val syncKey = p7 as Long?
                val displayOrder = (p8 as Number).toInt()
                // p9 to p11 may be null here; those nulls are resolved to defaults when the batch
                // is filled in below.
                val timestamp = p9 as Long?
                val state = p10 as Long?
                val revision = p11 as Int?
                val batch = SyncBatch()
                batch.containerId = containerId
                batch.containerKey = containerKey
                batch.containerTitle = containerTitle
                batch.homeType = homeType
                batch.status = status
                batch.language = language
                // A null sync key is stored as 0, and a null timestamp two lines down is stored as
                // 0 as well.
                batch.syncKey = syncKey ?: 0L
                batch.displayOrder = displayOrder
                batch.timestamp = timestamp ?: 0L
                // In this branch p10 arrives as a Long and is narrowed with toInt, which keeps
                // only the low 32 bits: 5L becomes 5, while 3000000000L becomes -1294967296. A
                // null becomes 0.
                batch.state = state?.toInt() ?: 0
                // A missing revision becomes 1, not 0.
                batch.revision = revision ?: 1
                return batch
            }
            // Builds the same SyncBatch as kind 0. The only difference is that p10 must already be
            // an Int or null, so a Long there throws ClassCastException where kind 0 would accept
            // it.
            1 -> {
                val containerId = (p1 as Number).toLong()
                val containerKey = p2 as String?
                val containerTitle = p3 as String?
                val homeType = (p4 as Number).toInt()
                val status = (p5 as Number).toInt()
                val language = p6 as String?
                val syncKey = p7 as Long?
                val displayOrder = (p8 as Number).toInt()
                val timestamp = p9 as Long?
                val state = p10 as Int?
                val revision = p11 as Int?
                val batch = SyncBatch()
                batch.containerId = containerId
                batch.containerKey = containerKey
                batch.containerTitle = containerTitle
                batch.homeType = homeType
                batch.status = status
                batch.language = language
                batch.syncKey = syncKey ?: 0L
                batch.displayOrder = displayOrder
                batch.timestamp = timestamp ?: 0L
                batch.state = state ?: 0
                batch.revision = revision ?: 1
                return batch
            }
            2 -> {
                // Kinds 2 and 3 unpack identically: three Longs, five nullable Strings, then an
                // Int, a Long and an Int, all passed to DataFactory.create in that order.
                val first = (p1 as Number).toLong()
                val second = (p2 as Number).toLong()
                val third = (p3 as Number).toLong()
                val fourth = p4 as String?
                val fifth = p5 as String?
                val sixth = p6 as String?
                val seventh = p7 as String?
                val eighth = p8 as String?
                val ninth = (p9 as Number).toInt()
                val tenth = (p10 as Number).toLong()
                val eleventh = (p11 as Number).toInt()
                return DataFactory.create(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth, tenth, eleventh)
            }
            3 -> {
                val first = (p1 as Number).toLong()
                val second = (p2 as Number).toLong()
                val third = (p3 as Number).toLong()
                val fourth = p4 as String?
                val fifth = p5 as String?
                val sixth = p6 as String?
                val seventh = p7 as String?
                val eighth = p8 as String?
                val ninth = (p9 as Number).toInt()
                val tenth = (p10 as Number).toLong()
                val eleventh = (p11 as Number).toInt()
                return DataFactory.create(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth, tenth, eleventh)
            }
            // Kinds 4, 5, 6 and every other value share one conversion for ItemFactory.create: a
            // Long, three nullable Strings and four Ints, followed by a nullable Long, Long and
            // Int.
            4 -> {
                val first = (p1 as Number).toLong()
                val second = p2 as String?
                val third = p3 as String?
                val fourth = p4 as String?
                val fifth = (p5 as Number).toInt()
                val sixth = (p6 as Number).toInt()
                val seventh = (p7 as Number).toInt()
                val eighth = (p8 as Number).toInt()
                // p9 to p11 pass through as null when absent; unlike the SyncBatch branches, no
                // default is filled in before the factory call.
                val ninth = p9 as Long?
                val tenth = p10 as Long?
                val eleventh = p11 as Int?
                return ItemFactory.create(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth, tenth, eleventh)
            }
            5 -> {
                val first = (p1 as Number).toLong()
                val second = p2 as String?
                val third = p3 as String?
                val fourth = p4 as String?
                val fifth = (p5 as Number).toInt()
                val sixth = (p6 as Number).toInt()
                val seventh = (p7 as Number).toInt()
                val eighth = (p8 as Number).toInt()
                val ninth = p9 as Long?
                val tenth = p10 as Long?
                val eleventh = p11 as Int?
                return ItemFactory.create(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth, tenth, eleventh)
            }
            6 -> {
                val first = (p1 as Number).toLong()
                val second = p2 as String?
                val third = p3 as String?
                val fourth = p4 as String?
                val fifth = (p5 as Number).toInt()
                val sixth = (p6 as Number).toInt()
                val seventh = (p7 as Number).toInt()
                val eighth = (p8 as Number).toInt()
                val ninth = p9 as Long?
                val tenth = p10 as Long?
                val eleventh = p11 as Int?
                return ItemFactory.create(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth, tenth, eleventh)
            }
            else -> {
                // Reached for any kind outside 0 to 6, for example 7 or -1; the conversions match
                // kinds 4 to 6.
                val first = (p1 as Number).toLong()
                val second = p2 as String?
                val third = p3 as String?
                val fourth = p4 as String?
                val fifth = (p5 as Number).toInt()
                val sixth = (p6 as Number).toInt()
                val seventh = (p7 as Number).toInt()
                val eighth = (p8 as Number).toInt()
                val ninth = p9 as Long?
                val tenth = p10 as Long?
                val eleventh = p11 as Int?
                return ItemFactory.create(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth, tenth, eleventh)
            }
        }
    }
}
