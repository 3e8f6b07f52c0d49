/*
 * Carries the resume state of ArchiveReader.resumeResult. L$0 and L$1 hold MutableStringMaps and
 * L$2 a ConflictType for that method. invokeSuspend stores the resumed value, sets the sign bit of
 * label and re-enters resumeResult with itself as the only argument.
 */
package app.archive;

import app.body.MutableStringMap;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.epub.ConflictType;

public final class ResultContinuation extends ContinuationImpl {
    public MutableStringMap L$0;
    public MutableStringMap L$1;
    public ConflictType L$2;
    public Object result;
    public int label;
    public final ArchiveReader this$0;

    public ResultContinuation(ArchiveReader archiveReader, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = archiveReader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.resumeResult(this);
    }
}
