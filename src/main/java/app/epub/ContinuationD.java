/*
 * Suspension frame for EpubReader.readHeader that keeps two int locals. On resume it stores the
 * value and re-enters readHeader with itself.
 */
package app.epub;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import parser.EpubReader;

public final class ContinuationD extends ContinuationImpl {
    public int I$0;
    public int I$1;
    public Object result;
    public int label;
    public final EpubReader this$0;

    public ContinuationD(EpubReader reader, ContinuationImpl completion) {
        super(completion);
        this.this$0 = reader;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit flags a resume; the low bits still hold the resume point.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.readHeader(null, this);
    }
}
