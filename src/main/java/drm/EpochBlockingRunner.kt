package drm

import app.sync3.FileDownloadRepository
import kotlin.jvm.internal.Ref

class EpochBlockingRunner(
    val repository: FileDownloadRepository?,
    val resourceRef: UserResourceRef?,
    val trialGate: TrialGate,
    val isActive: (() -> Boolean)?
) {
    /**
     * True only when the awaited value is exactly Boolean true; null or any other value gives
     * false.
     */
    fun isReady(): Boolean = awaitValue { _: Any? -> true } == true

    /**
     * Runs [block] on the repository while the ticket is still the current user's and epoch's and
     * the runner is active; otherwise it is skipped and null is returned.
     */
    @Suppress("UNCHECKED_CAST")
    fun awaitValue(block: Function1<*, *>?): Any? {
        val result = Ref.ObjectRef<Any?>()
        val ticket = resourceRef ?: return null
        trialGate.runIfTicketValid(ticket) {
            if (isActive?.invoke() != false) {
                result.element = (block as Function1<Any?, Any?>?)?.invoke(repository)
            }
        }
        return result.element
    }
}
