package drm

import app.callbacks2.BooleanProvider
import app.drm.migration.ActionDispatcher
import app.drm.migration.SwitchingFunction0
import app.sync3.FileDownloadRepository
import kotlin.jvm.functions.Function1

class EpochBlockingRunner(
    val store: FileDownloadRepository?,
    val client: UserResourceRef?,
    val epoch: TrialGate,
    val scheduler: BooleanProvider?
) {
    /**
     * True only when the awaited value is exactly Boolean true; null or any other value gives
     * false.
     */
    fun isReady(): Boolean = awaitValue(SwitchingFunction0(8)) == true

    fun awaitValue(block: Function1<*, *>?): Any? {
        val result = kotlin.jvm.internal.b0_2(0)
        epoch.runIfTicketValid(
            client,
            ActionDispatcher(this, result, block, 8)
        )
        return result.a
    }
}
