/*
 * Suspension frame for EpubReader.parseItems that keeps an ItemContext, an Element and six int
 * locals. invokeSuspend stores the resumed value and re-enters parseItems with this frame, and
 * label says where it continues.
 */
package app.epub;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import parser.EpubReader;

import model.Element;

public final class ContinuationJ extends ContinuationImpl {
    public ItemContext L$0;
    public Element L$1;
    public int I$0;
    public int I$1;
    public int I$2;
    public int I$3;
    public int I$4;
    public int I$5;
    public Object result;
    public int label;
    public final EpubReader this$0;

    public ContinuationJ(EpubReader reader, ContinuationImpl completion) {
        super(completion);
        this.this$0 = reader;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit flags a resume while the low bits keep the resume point.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.parseItems(null, null, this);
    }
}
