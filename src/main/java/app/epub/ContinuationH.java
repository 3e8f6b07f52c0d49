/*
 * Suspension frame for EpubReader.parseElement that keeps one Element and seven int locals between
 * suspensions. invokeSuspend saves the resumed value and calls parseElement again with this frame.
 */
package app.epub;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import parser.EpubReader;

import model.Element;

public final class ContinuationH extends ContinuationImpl {
    public Element L$0;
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

    public ContinuationH(EpubReader reader, ContinuationImpl completion) {
        super(completion);
        this.this$0 = reader;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit distinguishes a resume from a fresh call and leaves the stored resume point
        // intact.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.parseElement(null, this);
    }
}
