/*
 * Continuation that resumes EventLogger.sendEvents. It stores the resumed value, a label and three
 * slots of saved state.
 */
package analytics;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class AuthStateMachineC extends ContinuationImpl {
    /**
     * Slots for a list and two long values that are kept across a suspension; this class only
     * declares them and never sets them.
     */
    public List L$0;
    public long J$0;
    public long J$1;
    public int label;
    public Object result;

    public AuthStateMachineC(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        this.result = object0;
        // Sets the top bit of label, which marks this call as a resumption for the re-entered
        // routine.
        this.label |= 0x80000000;
        EventLoggerConfig config = EventLogger.config;
        return EventLogger.sendEvents(this);
    }
}
