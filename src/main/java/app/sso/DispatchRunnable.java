/*
 * Hands a request back to the session manager for release. Every kind value, zero or not, ends in
 * the same releaseRequest call on the target.
 */
package app.sso;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final SsoSessionManager target;
    public final OnceResultCallback request;

    public DispatchRunnable(SsoSessionManager target, OnceResultCallback request, int kind) {
        this.kind = kind;
        this.target = target;
        this.request = request;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                target.releaseRequest(request);
                return;
            default:
                target.releaseRequest(request);
        }
    }
}
