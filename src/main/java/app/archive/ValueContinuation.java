/*
 * Carries the resume state of ArchiveReader.resumeValue. invokeSuspend stores the resumed value in
 * result, sets the sign bit of label and re-enters resumeValue with a null argument and itself.
 */
package app.archive;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ValueContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ArchiveReader this$0;

    public ValueContinuation(ArchiveReader archiveReader, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = archiveReader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.resumeValue(null, this);
    }
}
