/*
 * Carries the resume state of ArchiveReader.readReader. L$0 holds a ReaderStream and L$1 an
 * ArchiveReader for that method. invokeSuspend stores the resumed value, sets the sign bit of
 * label and re-enters readReader with a null argument and itself.
 */
package app.archive;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.io.ReaderStream;
import java.io.IOException;

public final class ReaderContinuation extends ContinuationImpl {
    public ReaderStream L$0;
    public ArchiveReader L$1;
    public Object result;
    public int label;
    public final ArchiveReader this$0;

    public ReaderContinuation(ArchiveReader archiveReader, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = archiveReader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.readReader(null, this);
    }
}
