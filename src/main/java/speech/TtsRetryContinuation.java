package speech;

import app.vault.UserScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

/* Compiler-internal suspend helper (coroutine state machine). */
public final class TtsRetryContinuation extends ContinuationImpl {
    /**
     * L$0 to L$2 hold forceRefresh's request, scope and mutex between suspensions.
     */
    public SpeechTtsSynthesisRequest L$0;
    public UserScope L$1;
    public Mutex L$2;

    public int label;
    public Object result;

    public final /* synthetic */ SpeechTtsCache this$0;

    public TtsRetryContinuation(SpeechTtsCache speechTtsCache, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = speechTtsCache;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit flags a resumption, so the null argument passed below is not used.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.forceRefresh(null, this);
    }
}
