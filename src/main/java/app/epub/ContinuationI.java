/*
 * Suspension frame for EpubReader.parseMeta that keeps a MetaHolder and a BodyContainer between
 * suspensions. On resume it saves the value and calls parseMeta again with itself.
 */
package app.epub;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import parser.EpubReader;

import bodies.BodyContainer;

public final class ContinuationI extends ContinuationImpl {
    public MetaHolder L$0;
    public BodyContainer L$1;
    public Object result;
    public int label;
    public final EpubReader this$0;

    public ContinuationI(EpubReader reader, ContinuationImpl completion) {
        super(completion);
        this.this$0 = reader;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit marks this call as a resume of this frame.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.parseMeta(null, null, this);
    }
}
