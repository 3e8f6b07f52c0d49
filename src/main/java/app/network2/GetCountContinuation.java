/*
 * Saved state for a suspended AuthRepository.fetchCount call: result receives the value the call
 * resumes with and label holds its resume point.
 */
package app.network2;

public final class GetCountContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final AuthRepository this$0;

    public GetCountContinuation(AuthRepository authRepository, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = authRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit, then re-enters fetchCount with null arguments and this object, so
        // only the fields here carry the call's state.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchCount(null, null, this);
    }
}
