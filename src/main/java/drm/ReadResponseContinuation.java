/*
 * Keeps readResponse's request, channel, position and size across suspensions so reading can
 * continue where it paused.
 */
package drm;

// Suspend-state holder for DrmV2LicenseClient.readResponse.
public final class ReadResponseContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public zr.b_2 request;
    public final DrmV2LicenseClient client;
    public io.ktor.utils.io.r channel;
    public long position;
    public int size;
    public Object result;
    public int state;

    public ReadResponseContinuation(DrmV2LicenseClient drmV2LicenseClient, kotlin.coroutines.jvm.internal.ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.client = drmV2LicenseClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The high bit of state marks this frame as resumed.
        this.state |= Integer.MIN_VALUE;
        // readResponse is static, so the client is passed explicitly alongside this continuation.
        return DrmV2LicenseClient.readResponse(this.client, null, 0L, 0, this);
    }
}
