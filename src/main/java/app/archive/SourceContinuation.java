/*
 * Carries the resume state of HomeTab.loadSource. L$0 holds a ByteSource and L$1 a
 * ChannelReceiver. invokeSuspend stores the resumed value, sets the sign bit of label and
 * re-enters loadSource with two null arguments and itself.
 */
package app.archive;

import app.channel.ChannelReceiver;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.stream.ByteSource;

public final class SourceContinuation extends ContinuationImpl {
    public ByteSource L$0;
    public ChannelReceiver L$1;
    public Object result;
    public int label;
    public final HomeTab this$0;

    public SourceContinuation(HomeTab homeTab, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = homeTab;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.loadSource(null, null, this);
    }
}
