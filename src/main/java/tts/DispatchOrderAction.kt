/*
 * A deferred callback that asks the controller to dispatch a chunk for the given page and stores
 * the result in the shared holder, so a chunk is dispatched at most once.
 */
package tts

import kotlin.jvm.internal.Ref

class DispatchOrderAction(
    private val kind: Int,
    private val resultRef: Ref.ObjectRef<Any?>,
    private val shouldDispatch: Boolean,
    private val order: DispatchOrder,
    private val session: SynthesisChunk,
    private val controller: TtsPlaybackController,
    private val pageIndex: Int
) : () -> Unit {
    override fun invoke() {
        // It dispatches only when the holder is still empty, dispatching is wanted and the order
        // is AFTER_AUDIO_WRITE; otherwise it does nothing.
        if (resultRef.element == null && shouldDispatch &&
            order == DispatchOrder.AFTER_AUDIO_WRITE
        ) {
            resultRef.element = controller.dispatchChunk(session, pageIndex)
        }
    }
}
