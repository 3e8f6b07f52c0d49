/*
 * Suspended state for DownloadCallbacks.handleNetworkEvent. It keeps the NetworkEvent, a Mutex, a
 * ready flag and an index across suspension, with label as the resume point.
 */
package app.util9;

import com.pelnetec.talnenia.tools.download.DownloadCallbacks;

public final class EngineVoice extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public Object result;
    public NetworkEvent event;
    public kotlinx.coroutines.sync.Mutex timing;
    public boolean ready;
    public int index;
    public final DownloadCallbacks callbacks;

    public EngineVoice(DownloadCallbacks callbacks, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.callbacks = callbacks;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumption, so handleNetworkEvent restores its state from here
        // rather than from its null event argument.
        this.label |= Integer.MIN_VALUE;
        return this.callbacks.handleNetworkEvent(null, this);
    }

}
