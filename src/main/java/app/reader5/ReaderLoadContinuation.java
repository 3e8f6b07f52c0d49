/*
 * Suspension record for ReaderLoader.load. Its fields carry the call's inputs and progress between
 * resumptions, and invokeSuspend resumes the load.
 */
package app.reader5;

import app.ui.StateMachineLambda;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import source.ReaderSource;

public final class ReaderLoadContinuation extends ContinuationImpl {
    public Function0 callback;
    public StateMachineLambda page;
    public ReaderSource source;
    public Function1 transform;
    public String key;
    public Long timestamp;
    public long offset;
    public Object result;
    public int state;
    public final ReaderLoader owner;

    public ReaderLoadContinuation(ReaderLoader owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Saves the resumed value in result; load is called with null for every other argument and
        // receives this record as its continuation.
        this.result = obj;
        // Flags the resumed call before re-entering the loader.
        this.state |= Integer.MIN_VALUE;
        return this.owner.load(null, null, null, null, null, this);
    }
}
