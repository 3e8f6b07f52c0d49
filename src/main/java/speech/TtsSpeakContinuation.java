/*
 * Keeps a long, an int, a request context and an r object for SpeechServiceHub.fetchSpeechAudio
 * while it is suspended.
 */
package speech;

import app.speech.SpeechServiceHub;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import io.ktor.utils.io.r;
import requests.RequestContext;

/* Compiler-internal suspend helper (coroutine state machine). */
public final class TtsSpeakContinuation extends ContinuationImpl {
    public long J$0;
    public int I$0;
    public RequestContext L$0;
    public r L$1;

    public int label;
    public Object result;

    public final /* synthetic */ SpeechServiceHub this$0;

    public TtsSpeakContinuation(SpeechServiceHub speechServiceHub, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = speechServiceHub;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit in label marks the call as a resume.
        this.label |= Integer.MIN_VALUE;
        // fetchSpeechAudio is static, so the owning hub is passed as its first argument with
        // placeholder values after it.
        return SpeechServiceHub.fetchSpeechAudio(this.this$0, null, 0L, 0, this);
    }
}
