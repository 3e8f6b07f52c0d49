/*
 * Converts an untyped eighteen-argument call into a typed call on the bound NoteEntityFactory
 * receiver. invoke casts each raw argument into a local in slot order, then passes all eighteen to
 * create in that same order. The adapter index chooses a branch, but branches 0, 1, 2 and else run
 * the same casts and the same call, so the result does not depend on the index. Apart from the
 * constructor values held by FunctionReferenceImpl, nothing is kept between calls.
 */
package account.store

import app.entity.NoteEntityFactory
import kotlin.jvm.functions.Function18
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * 绑定函数引用的适配器，按 [adapter] 选择调用的目标函数
 */
class Call18Adapter(
  arity: Int,
  boundReceiver: Any?,
  `$class`: Class<*>,
  functionName: String?,
  signature: String?,
  flags: Int,
  @JvmField val adapter: Int,
) : FunctionReferenceImpl(
  arity, boundReceiver, `$class`, functionName, signature, flags
), Function18<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?> {
  /**
   * Returns whatever create produces. All argument casts run before create is called, so a bad
   * argument throws before the factory sees any input, and the first failing slot from 1 to 18
   * decides the exception. The receiver is cast only after all eighteen succeed.
   */
  override fun invoke(
    rawArg1: Any?,
    rawArg2: Any?,
    rawArg3: Any?,
    rawArg4: Any?,
    rawArg5: Any?,
    rawArg6: Any?,
    rawArg7: Any?,
    rawArg8: Any?,
    rawArg9: Any?,
    rawArg10: Any?,
    rawArg11: Any?,
    rawArg12: Any?,
    rawArg13: Any?,
    rawArg14: Any?,
    rawArg15: Any?,
    rawArg16: Any?,
    rawArg17: Any?,
    rawArg18: Any?
  ): Any {
    // Any adapter value, including ones outside 0 to 2, follows the same conversion path.
    return when (adapter) {
      0 -> {
        // Slots 1, 2 and 6 are cast to non-null String, so null there throws. Slots 3, 4, 10 to
        // 12, 17 and 18 accept null.
        val arg1 = rawArg1 as String;
        val arg2 = rawArg2 as String;
        val arg3 = rawArg3 as String?;
        val arg4 = rawArg4 as String?;
        // Int slots 5, 7 to 9, 13 and 14 take any Number and narrow it: a Double 3.7 becomes 3,
        // and a Long 2147483648 becomes -2147483648. A null in any Number slot throws.
        val arg5 = (rawArg5 as Number).toInt();
        val arg6 = rawArg6 as String;
        val arg7 = (rawArg7 as Number).toInt();
        val arg8 = (rawArg8 as Number).toInt();
        val arg9 = (rawArg9 as Number).toInt();
        val arg10 = rawArg10 as String?;
        val arg11 = rawArg11 as String?;
        val arg12 = rawArg12 as String?;
        val arg13 = (rawArg13 as Number).toInt();
        val arg14 = (rawArg14 as Number).toInt();
        // Long slots 15 and 16 widen smaller boxes, so an Int 42 becomes 42L rather than failing
        // as an exact Long cast would.
        val arg15 = (rawArg15 as Number).toLong();
        val arg16 = (rawArg16 as Number).toLong();
        val arg17 = rawArg17 as String?;
        val arg18 = rawArg18 as String?;

        (this.receiver as NoteEntityFactory).create(
          arg1,
          arg2,
          arg3,
          arg4,
          arg5,
          arg6,
          arg7,
          arg8,
          arg9,
          arg10,
          arg11,
          arg12,
          arg13,
          arg14,
          arg15,
          arg16,
          arg17,
          arg18
        )
      }

      // Identical to branch 0: same casts, same receiver, same create call.
      1 -> {
        val arg1 = rawArg1 as String;
        val arg2 = rawArg2 as String;
        val arg3 = rawArg3 as String?;
        val arg4 = rawArg4 as String?;
        val arg5 = (rawArg5 as Number).toInt();
        val arg6 = rawArg6 as String;
        val arg7 = (rawArg7 as Number).toInt();
        val arg8 = (rawArg8 as Number).toInt();
        val arg9 = (rawArg9 as Number).toInt();
        val arg10 = rawArg10 as String?;
        val arg11 = rawArg11 as String?;
        val arg12 = rawArg12 as String?;
        val arg13 = (rawArg13 as Number).toInt();
        val arg14 = (rawArg14 as Number).toInt();
        val arg15 = (rawArg15 as Number).toLong();
        val arg16 = (rawArg16 as Number).toLong();
        val arg17 = rawArg17 as String?;
        val arg18 = rawArg18 as String?;

        (this.receiver as NoteEntityFactory).create(
          arg1,
          arg2,
          arg3,
          arg4,
          arg5,
          arg6,
          arg7,
          arg8,
          arg9,
          arg10,
          arg11,
          arg12,
          arg13,
          arg14,
          arg15,
          arg16,
          arg17,
          arg18
        )
      }

      // Repeats branch 0 unchanged.
      2 -> {
        val arg1 = rawArg1 as String;
        val arg2 = rawArg2 as String;
        val arg3 = rawArg3 as String?;
        val arg4 = rawArg4 as String?;
        val arg5 = (rawArg5 as Number).toInt();
        val arg6 = rawArg6 as String;
        val arg7 = (rawArg7 as Number).toInt();
        val arg8 = (rawArg8 as Number).toInt();
        val arg9 = (rawArg9 as Number).toInt();
        val arg10 = rawArg10 as String?;
        val arg11 = rawArg11 as String?;
        val arg12 = rawArg12 as String?;
        val arg13 = (rawArg13 as Number).toInt();
        val arg14 = (rawArg14 as Number).toInt();
        val arg15 = (rawArg15 as Number).toLong();
        val arg16 = (rawArg16 as Number).toLong();
        val arg17 = rawArg17 as String?;
        val arg18 = rawArg18 as String?;

        (this.receiver as NoteEntityFactory).create(
          arg1,
          arg2,
          arg3,
          arg4,
          arg5,
          arg6,
          arg7,
          arg8,
          arg9,
          arg10,
          arg11,
          arg12,
          arg13,
          arg14,
          arg15,
          arg16,
          arg17,
          arg18
        )
      }

      else -> {
        // The fallback also repeats branch 0, so an unknown adapter value is not rejected.
        val arg1 = rawArg1 as String;
        val arg2 = rawArg2 as String;
        val arg3 = rawArg3 as String?;
        val arg4 = rawArg4 as String?;
        val arg5 = (rawArg5 as Number).toInt();
        val arg6 = rawArg6 as String;
        val arg7 = (rawArg7 as Number).toInt();
        val arg8 = (rawArg8 as Number).toInt();
        val arg9 = (rawArg9 as Number).toInt();
        val arg10 = rawArg10 as String?;
        val arg11 = rawArg11 as String?;
        val arg12 = rawArg12 as String?;
        val arg13 = (rawArg13 as Number).toInt();
        val arg14 = (rawArg14 as Number).toInt();
        val arg15 = (rawArg15 as Number).toLong();
        val arg16 = (rawArg16 as Number).toLong();
        val arg17 = rawArg17 as String?;
        val arg18 = rawArg18 as String?;

        (this.receiver as NoteEntityFactory).create(
          arg1,
          arg2,
          arg3,
          arg4,
          arg5,
          arg6,
          arg7,
          arg8,
          arg9,
          arg10,
          arg11,
          arg12,
          arg13,
          arg14,
          arg15,
          arg16,
          arg17,
          arg18
        )
      }
    }
  }
}
