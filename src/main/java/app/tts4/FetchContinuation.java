/*
 * Holds the saved state of a suspended repository fetch: the resumed result, a key, a download
 * session and the label. When resumed, it stores the result and calls fetch again, passing itself
 * as the continuation.
 */
package app.tts4;

import app.epub.RecordFactory;

import com.pelnetec.talnenia.tools.download.DownloadSession;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchContinuation extends ContinuationImpl {
    public Object response;
    public final RecordFactory repository;
    public String key;
    public DownloadSession request;
    public int label;

    public FetchContinuation(RecordFactory recordFactory, ContinuationImpl continuation) {
        super(continuation);
        this.repository = recordFactory;
    }

    @Override
    public final Object invokeSuspend(Object untypedNull) {
        this.response = untypedNull;
        // Sets the sign bit of label. Kotlin suspend functions use this bit to tell a resumed call
        // apart from a fresh one.
        this.label |= Integer.MIN_VALUE;
        return this.repository.fetch(null, null, this);
    }
}
