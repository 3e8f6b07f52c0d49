package app.body

import app.tts4.SdkInitializer
import app.result.Results

// Runs one of several suspend tasks, chosen by [kind], against [receiver].
class EventCoroutine(val kind: Int) {
    var receiver: Any? = null

    /**
     * receiver must already hold the type the chosen kind casts to, or the cast throws. Every
     * branch calls throwIfFailed on value before its work, so a failed result is thrown instead of
     * running the task.
     */
    suspend fun run(value: Any?): Any? = when (kind) {
        9 -> {
            val that = receiver as String
            Results.throwOnFailure(value)
            SdkInitializer.requireSdk().storeRepository.loadResourceDetail(that)
        }
        else -> throw IllegalArgumentException("EventCoroutine kind $kind")
    }
}
