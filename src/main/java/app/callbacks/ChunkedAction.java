/*
 * Single-argument callback with two modes chosen by kind. Kind 0 runs the first action on a
 * context menu state, then closes the menu when the second predicate allows it. Any other kind
 * treats the input as a duration and sleeps it off in slices through SleepFunction while the two
 * conditions permit.
 */
package app.callbacks;

import androidx.compose.foundation.contextmenu.ContextMenuState;
import androidx.compose.foundation.contextmenu.ContextMenuState_androidKt;

import com.pelnetec.talnenia.tools.download.SleepFunction;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ChunkedAction implements Function1 {
    public final int kind;
    public final Function0 first;
    public final Function0 second;

    public ChunkedAction(Function0 function0, Function0 function02, int kind) {
        this.kind = kind;
        this.first = function0;
        this.second = function02;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object input) {
        long remaining;
        switch (this.kind) {
            case 0:
                ContextMenuState closeable = (ContextMenuState) input;
                this.first.invoke();
                Function0 function0 = this.second;
                // A null second function counts as true, so by default the menu closes after the
                // first action runs.
                if (function0 != null ? ((Boolean) function0.invoke()).booleanValue() : true) {
                    ContextMenuState_androidKt.close(closeable);
                }
                return Unit.INSTANCE;
            default:
                // The input must be a Long. A value of zero or less skips the loop, so nothing is
                // slept.
                remaining = (Long) input;
                SleepFunction sleeper = SleepFunction.INSTANCE;
                // Waits in slices of at most 200 while the first check holds and the second does not
                while (remaining > 0 && ((Boolean) this.first.invoke()).booleanValue() && !((Boolean) this.second.invoke()).booleanValue()) {
                    // Example: 450 remaining sleeps 200, then 200, then 50, and both conditions
                    // are checked again before each slice. A change in either is therefore noticed
                    // within one slice.
                    long min = Math.min(remaining, 200L);
                    sleeper.invoke(min);
                    remaining -= min;
                }
                return Unit.INSTANCE;
        }
    }
}
