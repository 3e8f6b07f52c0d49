/*
 * Value handler for toggle semantics. Given a requested value, it reads a Boolean from it, writes
 * On or Off as the toggle state of the captured configuration, and returns whether it did so.
 */
package app.ui.nodes;

import semantics.ActionDispatcher;
import semantics.RecordFactoryD;

import state.ToggleState;

import kotlin.jvm.functions.Function1;

import autofill.DownloadListener;
import autofill.QueryDriver;

public final class ToggleSemanticsLambda implements Function1 {
    public final int $r8$classId;
    public final ActionDispatcher $tmp0;

    /**
     * classId picks the switch branch: CheckboxNode passes 0 and TriStateCheckboxNode passes 1.
     * The two branches perform the same steps.
     */
    public ToggleSemanticsLambda(ActionDispatcher actionDispatcher, int classId) {
        this.$r8$classId = classId;
        this.$tmp0 = actionDispatcher;
    }

    @Override
    public final Object invoke(Object p0) {
        boolean handled = true;
        // The argument is cast to QueryDriver and then to DownloadListener, so any other type
        // throws ClassCastException.
        QueryDriver value = (QueryDriver) p0;
        switch (this.$r8$classId) {
            case 0:
                DownloadListener $this$setProgress = (DownloadListener) value;
                Boolean checked = $this$setProgress.getValue();
                // For example, true sets On and returns true, while a null Boolean leaves the
                // state unchanged and returns false.
                if (checked != null) {
                    RecordFactoryD.setToggleState(this.$tmp0, checked.booleanValue() ? ToggleState.On : ToggleState.Off);
                } else {
                    handled = false;
                }
                return Boolean.valueOf(handled);
            default:
                DownloadListener $this$setProgress2 = (DownloadListener) value;
                Boolean checked2 = $this$setProgress2.getValue();
                if (checked2 != null) {
                    RecordFactoryD.setToggleState(this.$tmp0, checked2.booleanValue() ? ToggleState.On : ToggleState.Off);
                } else {
                    handled = false;
                }
                return Boolean.valueOf(handled);
        }
    }
}
