package app.tts4

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function reference to System.currentTimeMillis, giving wall-clock milliseconds.
 */
object CurrentTimeSource: FunctionReferenceImpl(0, System::class.java, "currentTimeMillis", "currentTimeMillis()J", 0), () -> Long {
    override fun invoke(): Long {
        return System.currentTimeMillis()
    }
}
