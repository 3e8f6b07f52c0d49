package app.runtime;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.SnapshotStateKt;

/**
 * Compose runtime helpers in the form the app's hand-written composable code calls them.
 */
public final class ComposeStates {
    private ComposeStates() {
    }

    /** A snapshot state holding value, compared by equals (structural equality). */
    public static <T> MutableState<T> mutableStateOf(T value) {
        return SnapshotStateKt.mutableStateOf(value, SnapshotStateKt.structuralEqualityPolicy());
    }

    /**
     * Turns the changed flags a restarted composable received into the ones it passes on: a
     * parameter known to be unchanged stays marked so, and "same as last time" becomes
     * "unchanged".
     */
    public static int updateChangedFlags(int flags) {
        return RecomposeScopeImplKt.updateChangedFlags(flags);
    }
}
