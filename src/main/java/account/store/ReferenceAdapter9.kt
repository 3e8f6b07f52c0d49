/*
 * Converts a nine-argument untyped call into one of two typed factory calls, selected by the kind
 * given at construction. The FunctionReferenceImpl base carries the arity, receiver, owner, name,
 * signature and flags unchanged. Each branch unpacks the arguments by position, narrowing numeric
 * slots through Number and casting nullable slots to an exact boxed type. It returns the factory's
 * result as Any?.
 */
package account.store

import app.shelf.entity.ShelfArchiveItemFactory
import com.pelnetec.talnenia.entity.store.StoreCategoryEntity
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Nine-argument function that dispatches on kind: 0, 1 and 2 call StoreCategoryEntity.mapperCategory
 * with identical conversions, any other value calls ShelfArchiveItemFactory.createArchiveItem.
 */
class ReferenceAdapter9(
    arity: Int,
    bound: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int
) : FunctionReferenceImpl(arity, bound, owner, name, signature, flags),
    Function9<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?> {

    /**
     * Numeric slots read through Number accept any boxed number, so an Int 42 in p1 becomes 42L; a
     * null in any of them throws rather than defaulting.
     */
    override fun invoke(
        p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?, p6: Any?, p7: Any?, p8: Any?, p9: Any?
    ): Any? {
        when (kind) {
            0 -> {
                val first = (p1 as Number).toLong()
                val second = (p2 as Number).toLong()
                val third = p3 as String?
                val fourth = p4 as String?
                val fifth = p5 as String?
                val sixth = (p6 as Number).toLong()
                val seventh = (p7 as Number).toInt()
                val eighth = (p8 as Number).toInt()
                val ninth = (p9 as Number).toInt()
                // Kinds 0, 1 and 2 pass two Longs, three nullable Strings, a Long and three Ints,
                // in that order, to StoreCategoryEntity.mapperCategory.
                return StoreCategoryEntity.mapperCategory(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth)
            }
            1 -> {
                val first = (p1 as Number).toLong()
                val second = (p2 as Number).toLong()
                val third = p3 as String?
                val fourth = p4 as String?
                val fifth = p5 as String?
                val sixth = (p6 as Number).toLong()
                val seventh = (p7 as Number).toInt()
                val eighth = (p8 as Number).toInt()
                val ninth = (p9 as Number).toInt()
                return StoreCategoryEntity.mapperCategory(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth)
            }
            2 -> {
                val first = (p1 as Number).toLong()
                val second = (p2 as Number).toLong()
                val third = p3 as String?
                val fourth = p4 as String?
                val fifth = p5 as String?
                val sixth = (p6 as Number).toLong()
                val seventh = (p7 as Number).toInt()
                val eighth = (p8 as Number).toInt()
                val ninth = (p9 as Number).toInt()
                return StoreCategoryEntity.mapperCategory(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth)
            }
            // Kind 3 and every value not matched above, including negatives, call
            // ShelfArchiveItemFactory.create with the same conversions.
            3 -> {
                // p1 uses a non-null String cast, so a null first argument throws here; p2 to p4
                // may be null.
                val first = p1 as String
                val second = p2 as String?
                val third = p3 as String?
                val fourth = p4 as String?
                val fifth = (p5 as Number).toInt()
                val sixth = (p6 as Number).toLong()
                val seventh = (p7 as Number).toLong()
                // p8 and p9 must be exactly a Long and an Int, or null; an Integer in p8 throws
                // ClassCastException instead of widening.
                val eighth = p8 as Long?
                val ninth = p9 as Int?
                return ShelfArchiveItemFactory.create(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth)
            }
            else -> {
                val first = p1 as String
                val second = p2 as String?
                val third = p3 as String?
                val fourth = p4 as String?
                val fifth = (p5 as Number).toInt()
                val sixth = (p6 as Number).toLong()
                val seventh = (p7 as Number).toLong()
                val eighth = p8 as Long?
                val ninth = p9 as Int?
                return ShelfArchiveItemFactory.create(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth)
            }
        }
    }
}
