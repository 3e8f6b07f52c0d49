package app.util11

import app.tts4.SdkInitializer
import app.position.PositionResult
import kr.d_2

/** Roles of DispatchFunction that nothing in the app builds (only DiagnosticsManager builds one, kind 5); moved out
 * unchanged: they need AuthErrorCode's destructuring, PositionResult, QueueRecordFactory, the SDK's resourceStore and
 * the scrambled kr.d_2, which exist nowhere. */
class DispatchFunctionPending(val caseIndex: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any {
        // An index above 11 falls to else, which throws like case 11.
        when (caseIndex) {
            0 -> {
                val (bookList, item, correlationId, eventType) = p1 as AuthErrorCode
                return PositionResult(bookList, item, correlationId, eventType)
            }
            1 -> {
                p1 as QueueRecordFactory
                return p1.value
            }
            9 -> {
                val resourceId = p1 as String
                // A failed lookup or a missing resource gives false instead of throwing.
                val repo = kotlin.runCatching {
                    SdkInitializer.requireSdk().resourceStore.findByResourceId(resourceId)
                }
                val resource = repo.getOrNull()
                return if (resource?.themeName == "trial") true else false
            }
            11 -> {
                p1 as d_2
                throw IllegalArgumentException("Sets cannot contain other collections ")
            }
            else -> {
                p1 as d_2
                throw IllegalArgumentException("Sets cannot contain other collections ")
            }
        }
    }
}
