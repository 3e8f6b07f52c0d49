package account.store

import app.shelf.entity.HomeShelfItemCombineFactory
import kotlin.jvm.functions.Function16
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * 绑定函数引用的适配器
 */
class Call16Adapter(
  arity: Int,
  flags: Int,
  `$class`: Class<*>,
  boundReceiver: Any?,
  functionName: String?,
  signature: String?,
) : FunctionReferenceImpl(
  arity, boundReceiver, `$class`, functionName, signature, flags
), Function16<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?> {
  /**
   * The constructor takes flags before the class and receiver, unlike the adapters that carry an
   * adapter index.
   */
  override fun invoke(
      p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?, p6: Any?, p7: Any?, p8: Any?, p9: Any?,
      p10: Any?, p11: Any?, p12: Any?, p13: Any?, p14: Any?, p15: Any?, p16: Any?
  ): Any {
    // All casts are exact and nullable. Null passes, but an Integer in a Long slot such as p6
    // throws instead of widening.
    return (receiver as HomeShelfItemCombineFactory).create(
        p1 as String?,
        p2 as String?,
        p3 as String?,
        p4 as String?,
        p5 as Int?,
        p6 as Long?,
        p7 as Long?,
        p8 as Long?,
        p9 as Long?,
        p10 as String?,
        p11 as String?,
        p12 as String?,
        p13 as String?,
        p14 as Int?,
        p15 as Int?,
        p16 as Int?
    )
  }
}
