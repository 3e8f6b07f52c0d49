/*
 * Holds the suspended state of Host.apply between resumptions: invokeSuspend stores the resumed
 * value, sets the sign bit of state and calls apply again, passing only this continuation.
 */
package app.registry;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import events.CloseReason;
import credential.errors.CredentialStorageException;

public final class ApplyContinuation extends ContinuationImpl {
    public Object value;
    public final Host host;
    public int state;
    public CloseReason flow;

    public ApplyContinuation(Host alarmService, ContinuationImpl continuation) {
        super(continuation);
        this.host = alarmService;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.value = value;
        this.state |= Integer.MIN_VALUE;
        return this.host.apply(null, null, null, null, null, this);
    }
}
