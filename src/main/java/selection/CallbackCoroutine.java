/*
 * Coroutine body that installs an ActionMode.Callback as the custom selection action mode callback
 * on the view held by a WebViewState. invoke uses create to make a fresh copy bound to the given
 * continuation, then runs invokeSuspend on it at once. The body has no suspension point, so it
 * finishes within that call and returns Unit.
 */
package selection;

import android.view.ActionMode;

import app.progress.SelectableTextView;
import app.progress.WebViewState;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public
final class CallbackCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * create keeps 0 as 0 and turns every other value into 1.
     */
    public final int kind;
    public final WebViewState layout;
    public final ActionMode.Callback callback;

    public CallbackCoroutine(WebViewState layout, ActionMode.Callback callback, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.layout = layout;
        this.callback = callback;
    }

    @Override
    public Continuation create(Object obj, Continuation continuation) {
        WebViewState currentLayout = layout;
        ActionMode.Callback currentCallback = callback;

        switch (kind) {
            case 0:
                return new CallbackCoroutine(currentLayout, currentCallback, continuation, 0);
        }
        return new CallbackCoroutine(currentLayout, currentCallback, continuation, 1);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        switch (kind) {
            case 0:
                // p1 must be a CoroutineScope and p2 a Continuation, or the casts throw
                // ClassCastException.
                return ((CallbackCoroutine) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
        }
        return ((CallbackCoroutine) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        switch (kind) {
            case 0:
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                // A failed result is rethrown before the view is touched.
                kotlin.ResultKt.throwOnFailure(result);
                // The view must be a SelectableTextView. When the state holds no view, nothing is
                // installed and the call still returns Unit.
                SelectableTextView view = (SelectableTextView) layout.getView();
                if (view != null) {
                    view.setCustomSelectionActionModeCallback(callback);
                }
                return Unit.INSTANCE;
        }
        // Kinds other than 0 take this path, which does the same work as case 0.
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        SelectableTextView view = (SelectableTextView) layout.getView();
        if (view != null) {
            view.setCustomSelectionActionModeCallback(callback);
        }
        return Unit.INSTANCE;
    }

}
