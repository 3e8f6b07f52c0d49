/*
 * Holds a key and two Compose mutable states: scrollValue starts at ConflictOwner.INSTANCE and
 * overscrollValue starts null.
 */
package ui.layout;

import runtime.ComposeStates;
import androidx.compose.runtime.MutableState;

public final class ScrollbarState {
    public final String key;
    public final MutableState scrollValue = ComposeStates.mutableStateOf(ConflictOwner.INSTANCE);
    public final MutableState overscrollValue = ComposeStates.mutableStateOf(null);

    public ScrollbarState(String key) {
        this.key = key;
    }
}
