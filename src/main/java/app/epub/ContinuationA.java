/*
 * Suspension frame for EpubReader.parsePackage. The L$ fields keep its object locals, the I$
 * fields keep its int locals, and label records where to resume. invokeSuspend stores the resumed
 * value and re-enters parsePackage with this same frame.
 */
package app.epub;

import java.util.Map;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import parser.EpubReader;

import model.Element;
import model.Href;

import container.ResourceContainer;

public final class ContinuationA extends ContinuationImpl {
    public ResourceContainer L$0;
    public Href L$1;
    public Element L$2;
    public MetaHolder L$3;
    public Map L$4;
    public MetaHolder L$5;
    public Map L$6;
    public Map L$7;
    public int I$0;
    public int I$1;
    public int I$2;
    public int I$3;
    public Object result;
    public int label;
    public final EpubReader this$0;

    public ContinuationA(EpubReader reader, ContinuationImpl completion) {
        super(completion);
        this.this$0 = reader;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Sets the sign bit of label so the re-entered call can tell a resume from a fresh call,
        // while the lower bits keep the resume point.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.parsePackage(null, null, this);
    }
}
