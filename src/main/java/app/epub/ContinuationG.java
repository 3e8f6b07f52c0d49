/*
 * Suspension frame for EpubReader.parseBody that keeps a BodyContainer, an Element and seven int
 * locals. invokeSuspend saves the value passed in and re-enters parseBody with this frame, where
 * label selects the resume point.
 */
package app.epub;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import parser.EpubReader;

import model.Element;

import bodies.BodyContainer;

public final class ContinuationG extends ContinuationImpl {
    public BodyContainer L$0;
    public Element L$1;
    public int I$0;
    public int I$1;
    public int I$2;
    public int I$3;
    public int I$4;
    public int I$5;
    public int I$6;
    public Object result;
    public int label;
    public final EpubReader this$0;

    public ContinuationG(EpubReader reader, ContinuationImpl completion) {
        super(completion);
        this.this$0 = reader;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // OR-ing in the sign bit marks a resume while keeping the resume point in the lower bits.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.parseBody(null, this);
    }
}
