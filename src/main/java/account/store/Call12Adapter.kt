/*
 * Converts a twelve-argument call on an untyped Function12 into a typed call on the bound
 * ShelfBookItemEntityCompanion receiver, casting each argument to the type the target expects. The
 * adapter index given at construction picks the branch in invoke. Index 1 goes to create, whose
 * argument layout differs; every other value, 0, 2 to 5 or anything reaching else, goes to
 * createResource with identical conversions.
 */
package account.store

import app.shelf.entity.ShelfBookItemEntityCompanion
import kotlin.jvm.functions.Function12
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * 绑定函数引用的适配器，按 [adapter] 选择调用的目标函数
 */
class Call12Adapter(
  arity: Int,
  boundReceiver: Any?,
  `$class`: Class<*>,
  functionName: String?,
  signature: String?,
  flags: Int,
  @JvmField val adapter: Int,
) : FunctionReferenceImpl(
  arity, boundReceiver, `$class`, functionName, signature, flags
), Function12<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?> {
  /**
   * Returns the factory result unchanged. The receiver cast runs before any argument cast, so a
   * wrong bound receiver fails with ClassCastException first.
   */
  override fun invoke(
      p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?, p6: Any?, p7: Any?, p8: Any?, p9: Any?,
      p10: Any?, p11: Any?, p12: Any?
  ): Any {
    return when (adapter) {
      // p1 must be a non-null String or the cast throws. Number slots take any numeric box and
      // convert it: a Long 4294967297 in p7 becomes Int 1, a Double 2.9 becomes 2, and an Int 7 in
      // p8 becomes 7L. A null in any Number slot throws.
      0 -> {
        (receiver as ShelfBookItemEntityCompanion).createResource(
            p1 as String,
            p2 as String?,
            p3 as String?,
            p4 as String?,
            p5 as String?,
            p6 as String?,
            (p7 as Number).toInt(),
            (p8 as Number).toLong(),
            (p9 as Number).toLong(),
            (p10 as Number).toLong(),
            (p11 as Number).toLong(),
            (p12 as Number).toInt()
        )
      }

      // Here the four leading strings are nullable, and the Number slots are p5 to p9 and p11. p12
      // is cast exactly to Int?, so null passes but a Long there throws instead of converting.
      1 -> {
        (receiver as ShelfBookItemEntityCompanion).create(
            p1 as String?,
            p2 as String?,
            p3 as String?,
            p4 as String?,
            (p5 as Number).toInt(),
            (p6 as Number).toLong(),
            (p7 as Number).toLong(),
            (p8 as Number).toLong(),
            (p9 as Number).toLong(),
            p10 as String?,
            (p11 as Number).toInt(),
            p12 as Int?
        )
      }

      // Same target and conversions as index 0.
      2 -> {
        (receiver as ShelfBookItemEntityCompanion).createResource(
            p1 as String,
            p2 as String?,
            p3 as String?,
            p4 as String?,
            p5 as String?,
            p6 as String?,
            (p7 as Number).toInt(),
            (p8 as Number).toLong(),
            (p9 as Number).toLong(),
            (p10 as Number).toLong(),
            (p11 as Number).toLong(),
            (p12 as Number).toInt()
        )
      }

      3 -> {
        (receiver as ShelfBookItemEntityCompanion).createResource(
            p1 as String,
            p2 as String?,
            p3 as String?,
            p4 as String?,
            p5 as String?,
            p6 as String?,
            (p7 as Number).toInt(),
            (p8 as Number).toLong(),
            (p9 as Number).toLong(),
            (p10 as Number).toLong(),
            (p11 as Number).toLong(),
            (p12 as Number).toInt()
        )
      }

      4 -> {
        (receiver as ShelfBookItemEntityCompanion).createResource(
            p1 as String,
            p2 as String?,
            p3 as String?,
            p4 as String?,
            p5 as String?,
            p6 as String?,
            (p7 as Number).toInt(),
            (p8 as Number).toLong(),
            (p9 as Number).toLong(),
            (p10 as Number).toLong(),
            (p11 as Number).toLong(),
            (p12 as Number).toInt()
        )
      }

      // An unknown index, negative ones included, is not rejected; it lands here and behaves like
      // index 0.
      5 -> {
        (receiver as ShelfBookItemEntityCompanion).createResource(
            p1 as String,
            p2 as String?,
            p3 as String?,
            p4 as String?,
            p5 as String?,
            p6 as String?,
            (p7 as Number).toInt(),
            (p8 as Number).toLong(),
            (p9 as Number).toLong(),
            (p10 as Number).toLong(),
            (p11 as Number).toLong(),
            (p12 as Number).toInt()
        )
      }

      else -> {
        (receiver as ShelfBookItemEntityCompanion).createResource(
            p1 as String,
            p2 as String?,
            p3 as String?,
            p4 as String?,
            p5 as String?,
            p6 as String?,
            (p7 as Number).toInt(),
            (p8 as Number).toLong(),
            (p9 as Number).toLong(),
            (p10 as Number).toLong(),
            (p11 as Number).toLong(),
            (p12 as Number).toInt()
        )
      }
    }
  }
}
