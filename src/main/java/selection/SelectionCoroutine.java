/*
 * Coroutine body that wires selection handling to the SelectableTextView held by a WebViewState.
 * It builds an AppComponent from four callbacks over the captured Compose states and passes it,
 * with the view, to a new SelectionController. When no view is present it does nothing. invoke
 * makes a copy through create and runs it at once without suspending.
 */
package selection;

import app.core3.AppComponent;
import app.dispatch.TaggedHolder;
import app.observer.SelectionController;
import app.progress.SelectableTextView;
import app.progress.WebViewState;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import drm.DrmActionTask;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public
final class SelectionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final WebViewState layout;

    public final MutableState state;

    public final MutableState rootState;

    public final Function1 onAction;

    public final MutableState textState;

    public final MutableState menuState;

    public final TaggedHolder interactionState;

    public final MutableState selectionState;

    public SelectionCoroutine(
            WebViewState layout,
            MutableState state,
            MutableState rootState,
            Function1 onAction,
            MutableState textState,
            MutableState menuState,
            TaggedHolder interactionState,
            MutableState selectionState,
            Continuation continuation
    ) {
        super(2, continuation);
        this.layout = layout;
        this.state = state;
        this.rootState = rootState;
        this.onAction = onAction;
        this.textState = textState;
        this.menuState = menuState;
        this.interactionState = interactionState;
        this.selectionState = selectionState;
    }


    @Override
    public final Continuation create(Object o, Continuation continuation) {
        // Every captured field is carried over, so the copy writes into the same states as this
        // instance.
        return new SelectionCoroutine(this.layout, this.state, this.rootState, this.onAction, this.textState, this.menuState, this.interactionState, this.selectionState, continuation);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((SelectionCoroutine) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result is rethrown before any wiring happens.
        kotlin.ResultKt.throwOnFailure(result);
        SelectableTextView view = (SelectableTextView) this.layout.getView();
        if (view != null) {
            // The second callback stores a new SelectionObserver in rootState, and the fourth
            // stores an InteractionObserver built over interactionState in selectionState. The
            // other two capture state, and onAction with textState and menuState.
            AppComponent delegate = new AppComponent(
                    new com.stripe.android.paymentsheet.paymentdatacollection.ach.e_2(this.state, 13),
                    new StateSetter(view, this.rootState, 0),
                    new DrmActionTask(view, this.onAction, this.textState, this.menuState, 8),
                    new StateSetterPair(view, this.interactionState, this.selectionState, 0), 16
            );
            // The controller reference is not kept here; the method only constructs it with the
            // view and delegate.
            new SelectionController(view, delegate);
        }
        return Unit.INSTANCE;
    }
}
