/*
 * Saves requestRemote's resumed value and state; on resume it sets the high bit of state and
 * re-enters requestRemote with itself.
 */
package drm;

// Suspend-state holder for FetchRepository.requestRemote.
public final class RemoteRequestContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final FetchRepository repository;
    public Object result;
    public int state;

    public RemoteRequestContinuation(FetchRepository fetchRepository, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.repository = fetchRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        // ContinuationImpl treats the returned value as the result or a suspension signal.
        return this.repository.requestRemote(null, null, null, null, 0, false, this);
    }
}
