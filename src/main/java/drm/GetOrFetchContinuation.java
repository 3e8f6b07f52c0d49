/*
 * Keeps getOrFetch's binding, descriptor, fetch function, rotator and allowCached flag across
 * suspensions.
 */
package drm;

import kotlin.jvm.functions.Function0;

// Suspend-state holder for FetchRepository.getOrFetch.
public final class GetOrFetchContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public DeviceBinding binding;
    public DrmDescriptor descriptor;
    public Function0 fetch;
    public int state;
    public KeyRotator rotator;
    public boolean allowCached;
    public final FetchRepository repository;
    public Object result;

    public GetOrFetchContinuation(FetchRepository fetchRepository, kotlin.coroutines.jvm.internal.ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.repository = fetchRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The high bit of state marks this frame as resumed.
        this.state |= Integer.MIN_VALUE;
        // getOrFetch is static, so the repository is passed in explicitly together with this
        // continuation.
        return FetchRepository.getOrFetch(this.repository, null, null, null, false, this);
    }
}
