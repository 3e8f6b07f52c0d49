/*
 * Holds the parts of one select clause: the owner, the clause object, three Function3 callbacks, a
 * state marker and a completion lambda. index and result are its only mutable fields, and dispose
 * releases whatever result currently holds.
 */
package select;

import bu.c0_2;

import kotlin.jvm.functions.Function3;

import tw.p0_2;

public final class SelectState {
    public final EngineVoice owner;
    public final Object clauseObject;
    public final Function3 processResult;
    public final Function3 registerFunction;
    public final Object state;
    public final kotlin.coroutines.jvm.internal.SuspendLambda completion;
    public final Function3 onComplete;

    public int index;
    public Object result;

    public SelectState(EngineVoice owner, Object clauseObject,
                       Function3 processResult,
                       Function3 registerFunction,
                       c0_2 state,
                       kotlin.coroutines.jvm.internal.SuspendLambda completion,
                       Function3 onComplete) {
        this.owner = owner;
        this.clauseObject = clauseObject;
        this.processResult = processResult;
        this.registerFunction = registerFunction;
        this.state = state;
        this.completion = completion;
        this.onComplete = onComplete;
        // Starts at -1; dispose passes it unchanged to yw.r.g.
        this.index = -1;
    }

    public final void dispose() {
        // A null result, or one of any other type, is left alone.
        Object r = this.result;
        if (r instanceof yw.r) {
            ((yw.r) r).g(this.index, this.owner.context);
        } else if (r instanceof p0_2) {
            ((p0_2) r).dispose();
        }
    }
}
