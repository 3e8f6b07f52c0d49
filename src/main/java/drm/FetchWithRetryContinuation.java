/*
 * Keeps fetchWithRetry's function, binding, descriptor, rotator, response, closeable, index and
 * flag across suspensions, so its state survives each pause.
 */
package drm;

import kotlin.jvm.functions.Function0;

// Suspend-state holder for FetchRepository.fetchWithRetry.
public final class FetchWithRetryContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public boolean flag;
    public Function0 fetch;
    public DeviceBinding binding;
    public DrmDescriptor descriptor;
    public KeyRotator rotator;
    public HttpResponse response;
    public final FetchRepository repository;
    public AutoCloseable closeable;
    public int index;
    public int state;
    public Object result;

    public FetchWithRetryContinuation(FetchRepository fetchRepository, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.repository = fetchRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The high bit of state marks this frame as resumed.
        this.state |= Integer.MIN_VALUE;
        // Re-enters fetchWithRetry with this continuation; ContinuationImpl treats the returned
        // value as the result or a suspension signal.
        return this.repository.fetchWithRetry(null, null, null, false, null, this);
    }
}
