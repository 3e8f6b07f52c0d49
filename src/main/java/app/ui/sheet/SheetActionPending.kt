package app.ui.sheet

import android.view.View
import com.google.android.material.sidesheet.SideSheetBehavior
import io.sentry.instrumentation.file.a_2
import io.sentry.instrumentation.file.d_2
import java.io.IOException
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments

/** Members of SheetAction that nothing in the app calls (its only construction, in BookCatalogFragment2, uses it
 * as an insets listener); moved out unchanged: they are copies of Sentry's file-instrumentation write call and of
 * Material's SideSheetBehavior state command, and need classes that exist nowhere (a_2, d_2, AudioResult). */
// Old header: class SheetAction : AccessibilityViewCommand, OnApplyWindowInsetsListener, a_2 {
private class SheetActionPending {
    /**
     * This only works when target is a d_2. An IOException from the write propagates, and on
     * success the result is always 1.
     */
    @Throws(IOException::class)
    override fun call(): Any {
        (target as d_2).a.write(arg)
        return 1
    }

    override fun perform(view: View?, arguments: CommandArguments?): Boolean {
        val behavior = target as SideSheetBehavior<*>;
        val state = arg;

        // States 1 and 2 are transient and always rejected. The message names them as DRAGGING and
        // SETTLING.
        if (state == 1 || state == 2) {
            var orig = "STATE_"
            var str = if (state == 1) "DRAGGING" else "SETTLING" ;
            throw IllegalArgumentException(StringBuilder(orig).append(str).append(
                " should not be set externally."
            ).toString())
        } else {
            if (behavior.p != null && (behavior.p!!.get() != null)) {
                val child = behavior.p!!.get() as View
                val runnable = AudioResult(behavior, state, 0)
                val parent = child.getParent()
                // When the parent has a layout pending and the child is attached, the change is
                // posted so it runs after that pass. Otherwise it runs at once.
                if (parent != null && parent.isLayoutRequested() && child.isAttachedToWindow) {
                    child.post(runnable)
                } else {
                    runnable.run()
                }
            } else {
                // When p is null or its referent is gone, the state goes straight to s without any
                // deferral.
                behavior.s(state)
            }
            return true
        }
    }
}
