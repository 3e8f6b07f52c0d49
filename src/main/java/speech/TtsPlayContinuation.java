/*
 * Keeps the user scope and resume label for SpeechTtsClient.requestTtsAudio while it is suspended.
 */
package speech;

import app.vault.UserScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/* Compiler-internal suspend helper (coroutine state machine). */
public final class TtsPlayContinuation extends ContinuationImpl {
    public UserScope L$0;

    public int label;
    public Object result;

    public final /* synthetic */ SpeechTtsClient this$0;

    public TtsPlayContinuation(SpeechTtsClient speechServiceHub, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = speechServiceHub;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks this call as a resume through the sign bit of label.
        this.label |= Integer.MIN_VALUE;
        // Placeholder arguments null and 0 are passed; the resumed call works from this object.
        return this.this$0.requestTtsAudio(null, 0, this);
    }
}
