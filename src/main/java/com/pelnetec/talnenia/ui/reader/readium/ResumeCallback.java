/*
 * A Function1 that resumes a captured CancellableContinuationImpl. Variant 0 resumes it with the
 * received value only while it is still active, so a call after cancellation or completion is
 * ignored. Other variants cast the value to Throwable, ignore it and resume with Unit without
 * checking whether the continuation is active.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ResumeCallback implements Function1 {
    public final int variant;
    public final CancellableContinuationImpl $tmp0;

    public ResumeCallback(CancellableContinuationImpl cancellableContinuationImpl, int i) {
        this.variant = i;
        this.$tmp0 = cancellableContinuationImpl;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                CancellableContinuationImpl cancellableContinuationImpl = this.$tmp0;
                if (cancellableContinuationImpl.isActive()) {
                    cancellableContinuationImpl.resumeWith(obj);
                }
                return Unit.INSTANCE;
            default:
                Throwable th2 = (Throwable) obj;
                Unit unit = Unit.INSTANCE;
                this.$tmp0.resumeWith(unit);
                return unit;
        }
    }
}
