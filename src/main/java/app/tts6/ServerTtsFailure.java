/*
 * Immutable server speech failure: an error number and whether the request may be retried, with
 * value equality over both.
 */
package app.tts6;

public final class ServerTtsFailure {
    public final int errno;
    public final boolean retryable;

    public ServerTtsFailure(int errno, boolean retryable) {
        this.errno = errno;
        this.retryable = retryable;
    }

    public final int getErrno() {
        return this.errno;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ServerTtsFailure)) {
            return false;
        }
        ServerTtsFailure serverTtsFailure = (ServerTtsFailure) obj;
        if (this.errno != serverTtsFailure.errno) {
            return false;
        }
        return this.retryable == serverTtsFailure.retryable;
    }

    @Override
    public final int hashCode() {
        // errno * 31 plus the flag's hash (1231 for true, 1237 for false). errno 2 with retryable
        // false gives 62 + 1237 = 1299.
        int hashCode = Integer.hashCode(this.errno) * 31;
        return Boolean.hashCode(this.retryable) + hashCode;
    }

    @Override
    public final String toString() {
        return "ServerTtsFailure(errno=" + this.errno + ", retryable=" + this.retryable + ")";
    }
}
