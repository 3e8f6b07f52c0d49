/*
 * Focus-change callback for a text input state. Events that match the state's current focus are
 * ignored. Otherwise the new focus is written into the state and an input session is started or
 * ended. When focus is gained and the state has a current request, a coroutine is launched in the
 * given scope; when focus is lost, keyboardController is cleared.
 */
package app.compose;

import app.callbacks.ConflictOwner;
import kotlinx.coroutines.CoroutineScope;
import app.coroutines.Coroutines;
import app.effects.Stage;
import androidx.compose.ui.focus.FocusState;
import app.tasks.SuspendBlock;
import app.textinput.InputOptions;
import app.textinput.InputService;
import app.textinput.OffsetMap;
import app.textinput.SelectionState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FocusChangeHandler implements Function1 {
    public final PlaceholderSpan state;
    public final boolean enabled;
    public final boolean isDragging;
    public final InputService interactionSource;
    public final SelectionState focusRequester;
    public final InputOptions focusManager;
    public final OffsetMap scrollAnchor;
    public final ConflictOwner keyboardController;
    public final CoroutineScope scope;
    public final Stage onFocusChanged;

    public FocusChangeHandler(PlaceholderSpan state, boolean enabled, boolean isDragging, InputService interactionSource, SelectionState focusRequester, InputOptions focusManager, OffsetMap scrollAnchor, ConflictOwner keyboardController, CoroutineScope scope, Stage onFocusChanged) {
        this.state = state;
        this.enabled = enabled;
        this.isDragging = isDragging;
        this.interactionSource = interactionSource;
        this.focusRequester = focusRequester;
        this.focusManager = focusManager;
        this.scrollAnchor = scrollAnchor;
        this.keyboardController = keyboardController;
        this.scope = scope;
        this.onFocusChanged = onFocusChanged;
    }

    @Override
    public final Object invoke(Object obj) {
        FocusState focusState = (FocusState) obj;
        PlaceholderSpan placeholderSpan = this.state;
        // Duplicate focus events return here, so an input session that is already running is not
        // restarted or ended twice.
        if (placeholderSpan.hasFocus() == focusState.isFocused()) {
            return Unit.INSTANCE;
        }
        boolean isFocused = focusState.isFocused();
        placeholderSpan.focusedState.setValue(Boolean.valueOf(isFocused));
        // Focus is re-read from the state after the write instead of reusing isFocused.
        boolean hasFocus = placeholderSpan.hasFocus();
        SelectionState selectionState = this.focusRequester;
        OffsetMap offsetMap = this.scrollAnchor;
        // Input starts only with focus, enabled set and no drag in progress; any other
        // combination, including a drag while focused, ends input.
        if (hasFocus && this.enabled && !this.isDragging) {
            ConflictType.startInput(this.interactionSource, placeholderSpan, selectionState, this.focusManager, offsetMap);
        } else {
            ConflictType.endInput(placeholderSpan);
        }
        if (focusState.isFocused()) {
            DownloadRequest request = placeholderSpan.currentRequest();
            if (request != null) {
                SuspendBlock block = new SuspendBlock(this.onFocusChanged, selectionState, placeholderSpan, request, offsetMap, null, 17);
                // Launched into the handler's scope so the focus callback returns without waiting
                // for the block.
                Coroutines.launch(this.scope, null, null, block, 3);
            }
        }
        if (!focusState.isFocused()) {
            // Runs only on focus loss; gaining focus leaves keyboardController untouched.
            this.keyboardController.update(null);
        }
        return Unit.INSTANCE;
    }
}
