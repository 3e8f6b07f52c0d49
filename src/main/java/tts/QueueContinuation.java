/*
 * Saved state for a suspended TtsPlaybackController.fetchSegments call, keeping the queue, an item
 * list, index, count and a start/end time window across suspensions.
 */
package tts;

import java.util.List;

public final class QueueContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public vw.n_2 queue;
    public List items;
    public int index;
    public int count;
    public long startMs;
    public long endMs;
    public Object result;
    public int label;
    public final TtsPlaybackController this$0;

    public QueueContinuation(TtsPlaybackController controller, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Sets label's sign bit, then re-enters fetchSegments with null and zero arguments plus
        // this object, so the saved fields carry the state.
        return this.this$0.fetchSegments(null, 0, 0L, this);
    }
}
