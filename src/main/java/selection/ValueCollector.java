/*
 * Coroutine body that forwards one collected value to a SelectionObserver. create binds a copy to
 * the value and continuation, and invokeSuspend hands that value on. Kind 0 passes it as
 * SelectionData to onSelectionData; other kinds pass it as DisplayArea to onDisplayArea. Nothing
 * suspends, so each value is delivered within the invoke call.
 */
package selection;

import app.model.serial.SelectionData;
import app.layout.DisplayArea;
import app.observer.SelectionObserver;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public
final class ValueCollector extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SelectionObserver sink;
    public final int kind;

    public ValueCollector(SelectionObserver sink, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.sink = sink;
    }

    @Override
    public Continuation create(Object obj, Continuation continuation) {

        // Kinds 0 and 1 keep their kind. Any other kind produces a kind 1 copy, which takes the
        // display-area path.
        switch (kind) {
            case 0:
                ValueCollector selectionObserver = new ValueCollector(sink, continuation, 0);
                // The emitted value is stored on the copy, not on this instance, so each call
                // works on its own value.
                selectionObserver.value = obj;
                return selectionObserver;
            case 1:
                ValueCollector layoutObserver = new ValueCollector(sink, continuation, 1);
                layoutObserver.value = obj;
                return layoutObserver;
        }
        ValueCollector valueCollectorinstance = new ValueCollector(sink, continuation, 1);
        valueCollectorinstance.value = obj;
        return valueCollectorinstance;
    }

    // the collected value handed to the observer
    public Object value;

    @Override
    public Object invoke(Object p1, Object p2) {
        switch (kind) {
            case 0:
                // p1 must match the kind: a SelectionData for 0 and a DisplayArea otherwise, or
                // the cast throws ClassCastException.
                return ((ValueCollector) create((SelectionData) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
        }
        return ((ValueCollector) create((DisplayArea) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        switch (kind) {
            case 0:
                SelectionData selectionData = (SelectionData) value;
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                // The value is cast before a failed result is rethrown, but nothing reaches the
                // observer on failure.
                kotlin.ResultKt.throwOnFailure(result);
                SelectionObserver observer = (SelectionObserver) sink;
                observer.onSelectionData(selectionData);
                return Unit.INSTANCE;
        }
        DisplayArea displayArea = (DisplayArea) value;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        SelectionObserver selectionObserver = (SelectionObserver) sink;
        selectionObserver.onDisplayArea(displayArea);
        return Unit.INSTANCE;
    }
}
