/*
 * Adapts a Kotlin two-argument function to java.util.function.BiFunction and casts each result to
 * RetryCounter. Kinds 0 and 1 cast the function to DispatchLambda and behave identically. Any
 * other kind casts it to the m type instead. A function of the wrong type, or a result that is not
 * a RetryCounter, fails with ClassCastException on the first apply.
 */
package com.pelnetec.talnenia.tools.download;

import java.util.function.BiFunction;

import app.callbacks.DispatchLambda;
import kotlin.jvm.functions.Function2;

public final class ResultCombiner implements BiFunction {
    public final int kind;
    public final Function2 function;

    public ResultCombiner(int i, Function2 function2) {
        this.kind = i;
        this.function = function2;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return (RetryCounter) ((DispatchLambda) this.function).invoke(obj, obj2);
            case 1:
                return (RetryCounter) ((DispatchLambda) this.function).invoke(obj, obj2);
            default:
                return (RetryCounter) ((com.stripe.android.ui.core.elements.m) this.function).invoke(obj, obj2);
        }
    }
}
