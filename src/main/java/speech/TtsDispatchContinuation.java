/*
 * Holds the locals of SpeechTtsCache.synthesizeCached between suspensions, including the request,
 * user scope, a string and a timing token.
 */
package speech;

import app.vault.UserScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import timing.TimingToken;

/* Compiler-internal suspend helper (coroutine state machine). */
public final class TtsDispatchContinuation extends ContinuationImpl {
    public boolean Z$0;
    public SpeechTtsSynthesisRequest L$0;
    public UserScope L$1;
    public String L$2;
    public TimingToken L$3;

    public int label;
    public Object result;

    public final /* synthetic */ SpeechTtsCache this$0;

    public TtsDispatchContinuation(SpeechTtsCache speechTtsCache, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = speechTtsCache;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit in label marks a resume, letting synthesizeCached continue from these
        // fields.
        this.label |= Integer.MIN_VALUE;
        // Both value arguments are null because the call resumes from the saved state.
        return this.this$0.synthesizeCached(null, null, this);
    }
}
