/*
 * Holds the local state of SpeechTtsSynthesizer.synthesize across suspension points: object fields
 * L$, int fields I$, long fields J$. label records where to resume.
 */
package speech;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/* Compiler-internal suspend helper (coroutine state machine). */
public final class TtsAudioContinuation extends ContinuationImpl {
    public byte[] L$0;
    public SpeechTtsSynthesisRequest L$1;
    public RawResponse L$2;

    public int I$0;
    public int I$1;
    public int I$2;
    public int I$3;
    public int I$4;
    public long J$0;
    public long J$1;

    public int label;
    public Object result;

    public final /* synthetic */ SpeechTtsSynthesizer this$0;

    public TtsAudioContinuation(SpeechTtsSynthesizer speechTtsSynthesizer, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = speechTtsSynthesizer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label marks this call as a resumption, so synthesize can
        // continue from the saved state in this object.
        this.label |= Integer.MIN_VALUE;
        // The request argument is null because the call resumes from the state held in this
        // object.
        return this.this$0.synthesize(null, this);
    }
}
