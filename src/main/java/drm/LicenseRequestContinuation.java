/*
 * Keeps requestLicense's byte array across suspensions; on resume it stores the value, sets the
 * high bit of state and re-enters requestLicense.
 */
package drm;

import kotlin.coroutines.Continuation;

// Suspend-state holder for DrmV2LicenseClient.requestLicense.
public final class LicenseRequestContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public byte[] bytes;
    public final DrmV2LicenseClient client;
    public Object result;
    public int state;

    public LicenseRequestContinuation(DrmV2LicenseClient drmV2LicenseClient, Continuation completion) {
        super(completion);
        this.client = drmV2LicenseClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        // ContinuationImpl treats the returned value as the result or a suspension signal.
        return this.client.requestLicense(null, this);
    }
}
