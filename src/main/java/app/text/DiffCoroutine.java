/*
 * Computes a keyed change set between oldItems and newItems as a coroutine body. invokeSuspend
 * runs androidx.recyclerview.widget.r.c over a WidgetVersionEntity built from kind and both lists.
 * It then replays the result into a DiffCallback of the same kind, which fills a new LinkedHashMap
 * that is returned directly without suspending. appendChange and appendUpdate are the helpers that
 * callback uses to add one record under its key.
 */
package app.text;

import direction.Href;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class DiffCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    public final List oldItems;
    public final List newItems;

    public DiffCoroutine(List oldItems, List newItems, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    /**
     * Re-puts the key with a list built by ws.q_2.K0 from the new record and either the current
     * list or, when the key is absent, ws.x_2.a. LinkedHashMap keeps a key's first insertion
     * position on re-put, so keys stay ordered by their first change.
     */
    public static final void appendChange(LinkedHashMap linkedHashMap, SelectTextGetter selectTextGetter, Href href) {
        List list = (List) linkedHashMap.get(href);
        if (list == null) {
            list = ws.x_2.a;
        }
        linkedHashMap.put(href, ws.q_2.K0(list, selectTextGetter));
    }

    /**
     * Same as appendChange, except that the key is the locator's a field.
     */
    public static final void appendUpdate(LinkedHashMap linkedHashMap, uz.l decorationItem, i00.y_2 locator) {
        List list = (List) linkedHashMap.get(locator.a);
        if (list == null) {
            list = ws.x_2.a;
        }
        linkedHashMap.put(locator.a, ws.q_2.K0(list, decorationItem));
    }

    /**
     * Makes a fresh instance per continuation with the same lists; any kind other than 0 becomes 1
     * here.
     */
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (this.kind) {
            case 0:
                return new DiffCoroutine(this.oldItems, this.newItems, continuation, 0);
            default:
                return new DiffCoroutine(this.oldItems, this.newItems, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        switch (this.kind) {
            case 0:
                return ((DiffCoroutine) create((kotlinx.coroutines.CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((DiffCoroutine) create((kotlinx.coroutines.CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.kind) {
            case 0: {
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                n8.a_2.K(result);
                // The same kind goes to the entity and to the callback below, and the callback
                // casts items according to that kind.
                androidx.recyclerview.widget.n_2 diffResult = androidx.recyclerview.widget.r.c(new WidgetVersionEntity(0, this.oldItems, this.newItems));
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                diffResult.a(new DiffCallback(this.newItems, linkedHashMap, this.oldItems, 0));
                return linkedHashMap;
            }
            default: {
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                n8.a_2.K(result);
                androidx.recyclerview.widget.n_2 diffResult = androidx.recyclerview.widget.r.c(new WidgetVersionEntity(1, this.oldItems, this.newItems));
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                diffResult.a(new DiffCallback(this.newItems, linkedHashMap, this.oldItems, 1));
                return linkedHashMap;
            }
        }
    }
}
