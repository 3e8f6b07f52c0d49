/*
 * Continuation that re-enters EventLogger.saveEvent with a null first argument and itself as the
 * continuation. It carries the resumed value and a label.
 */
package analytics;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class AuthStateMachineB extends ContinuationImpl {
    public int label;
    public Object result;

    public AuthStateMachineB(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        this.result = object0;
        // Sets the top bit of label, which marks this call as a resumption rather than a fresh
        // call.
        this.label |= 0x80000000;
        EventLoggerConfig config = EventLogger.config;
        return EventLogger.saveEvent(null, this);
    }
}
