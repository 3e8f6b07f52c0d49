/*
 * Wraps System.currentTimeMillis as a zero-argument function object that carries its own reference
 * metadata. The shared CURRENT_TIME_MILLIS instance fits anywhere a () -> Any? is expected.
 */
package app.quote

import kotlin.jvm.internal.FunctionReferenceImpl

class CurrentTimeMillisFunction(
    arity: Int,
    owner: Class<*>,
    name: String,
    signature: String,
    fallbackFlags: Int
) : FunctionReferenceImpl(arity, owner, name, signature, fallbackFlags), Function0<Any?> {
    /**
     * Returns the current wall-clock time in milliseconds, boxed as a Long.
     */
    public override fun invoke(): Any {
        return System.currentTimeMillis()
    }

    companion object {
        @JvmField
        val CURRENT_TIME_MILLIS: CurrentTimeMillisFunction = CurrentTimeMillisFunction(
            0,
            System::class.java,
            "currentTimeMillis",
            "currentTimeMillis()J",
            0
        )
    }
}
