/*
 * Resume state for the suspending PickerConfig.pick, keeping a style selection in L$0 across
 * suspension.
 */
package app.quote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.quote2.QuoteStyleSelection;

public final class SaveContinuation extends ContinuationImpl {
    public QuoteStyleSelection L$0;
    public Object result;
    public int label;
    public final PickerConfig this$0;

    public SaveContinuation(PickerConfig pickerConfig, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = pickerConfig;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumption, so pick continues from label rather than starting
        // again.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.pick(null, this);
    }
}
