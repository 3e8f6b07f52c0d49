/*
 * Scrollable built around one onDelta function that turns a requested delta into a consumed
 * amount. dispatchRawDelta calls onDelta directly. deltaHandler wraps onDelta and also updates the
 * forward and backward states. scroll runs the caller's block in a new coroutine scope through
 * FastScroller under the given priority. All three MutableState flags start false.
 */
package app.config;

import app.callbacks.FastScroller;
import androidx.compose.foundation.MutatePriority;
import androidx.compose.foundation.MutatorMutex;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.coroutines.CoroutineDelays;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.runtime.ComposeStates;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Does not override canScrollForward or canScrollBackward, so both always report true.
 */
public final class ScrollableController implements Scrollable {

    public final Function1 onDelta;

    public final ScrollDeltaHandler deltaHandler;

    public final MutatorMutex mutatorMutex;

    public final MutableState isScrollingState;

    public final MutableState isForwardState;

    public final MutableState isBackwardState;

    public ScrollableController(Function1 onDelta) {
        this.onDelta = onDelta;

        // The handler receives this before the remaining fields are set, so it must not be used
        // until construction finishes.
        this.deltaHandler = new ScrollDeltaHandler(this);

        this.mutatorMutex = new MutatorMutex();

        Boolean value = Boolean.FALSE;

        this.isScrollingState = ComposeStates.mutableStateOf(value);

        this.isForwardState = ComposeStates.mutableStateOf(value);

        this.isBackwardState = ComposeStates.mutableStateOf(value);
    }

    public boolean isScrollInProgress() {
        return ((Boolean) this.isScrollingState.getValue()).booleanValue();
    }

    public Object scroll(MutatePriority scrollPriority, Function2 block, ContinuationImpl $completion) {
        FastScroller fastScroller = new FastScroller(this, scrollPriority, block, null, 11);
        // coroutineScope waits for the block and its children. If it suspends, the marker is
        // passed up so the caller suspends too; otherwise any result from the block is dropped and
        // Unit is returned.
        Object result = CoroutineDelays.coroutineScope(fastScroller, $completion);

        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) return result;

        return Unit.INSTANCE;
    }

    public float dispatchRawDelta(float delta) {
        // Skips deltaHandler, so a raw dispatch leaves isForwardState and isBackwardState
        // unchanged.
        return ((Number) this.onDelta.invoke(delta)).floatValue();
    }
}
