/*
 * Holds the locals of SpeechTtsVoiceRepository.getVoices across suspensions, including two
 * strings, a mutex, a cache entry, an int and two flags.
 */
package speech;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

/* Compiler-internal suspend helper (coroutine state machine). */
public final class TtsSelectContinuation extends ContinuationImpl {
    public String L$0;
    public String L$1;
    /**
     * The mutex is kept so that the same lock object is still referenced after the call resumes.
     */
    public Mutex L$2;
    public Object L$3;
    public VoiceCacheEntry L$4;

    public int I$0;
    public boolean Z$0;
    public boolean Z$1;

    public int label;
    public Object result;

    public final /* synthetic */ SpeechTtsVoiceRepository this$0;

    public TtsSelectContinuation(SpeechTtsVoiceRepository speechTtsVoiceRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = speechTtsVoiceRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label marks this call as a resume of getVoices rather than a new
        // call.
        this.label |= Integer.MIN_VALUE;
        // All value arguments are placeholders; state comes from this object.
        return this.this$0.getVoices(null, false, false, null, this);
    }
}
