/*
 * Holds the request and user scope for SpeechTtsCache.synthesize between suspension points.
 */
package speech;

import app.vault.UserScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/* Compiler-internal suspend helper (coroutine state machine). */
public final class TtsStateContinuation extends ContinuationImpl {
    public SpeechTtsSynthesisRequest L$0;
    public UserScope L$1;

    public int label;
    public Object result;

    public final /* synthetic */ SpeechTtsCache this$0;

    public TtsStateContinuation(SpeechTtsCache speechTtsCache, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = speechTtsCache;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks a resume through the sign bit so synthesize continues from this object.
        this.label |= Integer.MIN_VALUE;
        // The null request is a placeholder; the saved request is in L$0.
        return this.this$0.synthesize(null, this);
    }
}
