/*
 * Carries the resume state of HomeTab.loadTarget. L$0 holds a ChannelReceiver. invokeSuspend
 * stores the resumed value, sets the sign bit of label and re-enters loadTarget with a null
 * argument and itself.
 */
package app.archive;

import app.channel.ChannelReceiver;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TargetContinuation extends ContinuationImpl {
    public ChannelReceiver L$0;
    public Object result;
    public int label;
    public final HomeTab this$0;

    public TargetContinuation(HomeTab homeTab, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = homeTab;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.loadTarget(null, this);
    }
}
