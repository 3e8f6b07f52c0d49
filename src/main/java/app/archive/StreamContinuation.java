/*
 * Carries the resume state of ArchiveReader.readStream. L$0 holds a FilterInputStream for that
 * method. invokeSuspend stores the resumed value, sets the sign bit of label and re-enters
 * readStream with itself as the only argument.
 */
package app.archive;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.io.FilterInputStream;
import java.io.IOException;

public final class StreamContinuation extends ContinuationImpl {
    public FilterInputStream L$0;
    public Object result;
    public int label;
    public final ArchiveReader this$0;

    public StreamContinuation(ArchiveReader archiveReader, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = archiveReader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.readStream(this);
    }
}
