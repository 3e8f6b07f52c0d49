/*
 * Keeps an ordered list of content entries and draws them in insertion order. addSlot wraps a
 * content function, this holder, an optional event and a callback into a DispatchingFunction3 and
 * appends it to slots as a ComposableEvent. renderSlots opens a composer group, works out change
 * bits for the colors and this holder, and either calls every stored entry with the colors or
 * skips the group. It then registers a restart block on the scope that endGroup returns.
 */
package app.ui.compose;

import app.callbacks.ConfirmAction;

import androidx.compose.runtime.Composer;
import app.runtime.Composer2;
import app.runtime.ConflictOwner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import app.lambda.ComposableEvent;

import app.snapshot.StateList;

public final class ContentSlots {
    public final StateList slots = new StateList();

    public static void addSlot(ContentSlots contentSlots, Function2 function2, ComposableEvent composableEvent, Function0 function0, int defaultsMask) {
        // Bit 8 of the defaults mask marks the event argument as not supplied, so it is replaced
        // by null.
        if ((defaultsMask & 8) != 0) {
            composableEvent = null;
        }
        StateList slotList = contentSlots.slots;
        DispatchingFunction3 content = new DispatchingFunction3(function2, contentSlots, composableEvent, function0);
        slotList.add(new ComposableEvent(content, -1789283891, true));
    }

    public final void renderSlots(ContextMenuColors contextMenuColors, Composer composer, int flags) {
        Composer2 composerImpl = (Composer2) composer;
        composerImpl.startGroup(-798501095);
        // The colors take bits 1 to 2 (4 if changed, 2 if not) and this holder takes bits 4 to 5
        // (32 or 16).
        int changed = flags | (composerImpl.changed(contextMenuColors) ? 4 : 2) | (composerImpl.changed(this) ? 32 : 16);
        // With flags 0 and neither value changed, changed & 19 is 2 + 16 = 18, so the second
        // argument is false.
        if (composerImpl.shouldExecute(changed & 1, (changed & 19) != 18)) {
            StateList slotList = this.slots;
            int size = slotList.size();
            // Each entry receives only changed & 14, which is the colors field, because entries
            // take the colors as their sole parameter.
            for (int index = 0; index < size; index++) {
                ((Function3) slotList.get(index)).invoke(contextMenuColors, composerImpl, Integer.valueOf(changed & 14));
            }
        } else {
            composerImpl.skipToGroupEnd();
        }
        ConflictOwner scope = composerImpl.endGroup();
        if (scope != null) {
            // The restart block captures the incoming flags, not the computed changed value.
            scope.block = new ConfirmAction(this, contextMenuColors, flags, 9);
        }
    }
}
