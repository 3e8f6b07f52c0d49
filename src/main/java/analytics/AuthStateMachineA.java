/*
 * Continuation that resumes EventLogger.updateLocationInfo after it suspends. It carries the
 * resumed value in result and the routine's progress in label.
 */
package analytics;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class AuthStateMachineA extends ContinuationImpl {
    public int label;
    public Object result;

    public AuthStateMachineA(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        this.result = object0;
        // Sets the top bit of label so that the re-entered routine can tell this resumption apart
        // from a fresh call.
        this.label |= 0x80000000;
        EventLoggerConfig config = EventLogger.config;
        return EventLogger.updateLocationInfo(this);
    }
}
