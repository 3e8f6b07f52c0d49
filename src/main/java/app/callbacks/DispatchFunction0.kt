package app.callbacks

import com.pelnetec.talnenia.ui.reader.readium.PromptStatus
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity

// Function0 whose behaviour is selected by [kind]; [number] and [value] are the captured values.
class DispatchFunction0(value: Any?, number: Int, kind: Int) : Function0<Any?> {
    val kind: Int
    val number: Int
    val value: Any?

    init {
        this.kind = kind
        this.number = number
        this.value = value
    }

    override fun invoke(): Any? {
        when (kind) {
            1 -> {
                @Suppress("UNUSED_VARIABLE")
                val companion = ReadiumReaderActivity.sessionKeys
                val isBaseCurrentSession = (this.value as ReadiumReaderActivity).currentSessionId == this.number
                // A hidden prompt reports DISMISSED even when the session no longer matches.
                // SUPERSEDED applies only to a visible prompt.
                if (!(this.value as ReadiumReaderActivity).promptVisible) {
                    return PromptStatus.DISMISSED
                }
                if (!isBaseCurrentSession) {
                    return PromptStatus.SUPERSEDED
                }
                return PromptStatus.VALID
            }
            else -> throw IllegalArgumentException("DispatchFunction0: unknown kind $kind")
        }
    }
}
