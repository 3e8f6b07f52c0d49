package app.ui.sheet

import android.view.View
import android.view.ViewGroup
import com.google.android.material.sidesheet.SideSheetBehavior
import com.pelnetec.talnenia.ui.read.BookCatalogFragment2
import com.pelnetec.talnenia.ui.read.NoteMarkFragment
import io.sentry.instrumentation.file.a_2
import io.sentry.instrumentation.file.d_2
import java.io.IOException
import androidx.core.view.OnApplyWindowInsetsListener
import t4.WindowInsetsCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments

/**
 * The kind value chosen at construction decides which cast onApplyWindowInsets applies to target.
 * A target of any other type throws ClassCastException.
 */
class SheetAction : AccessibilityViewCommand, OnApplyWindowInsetsListener, a_2 {
    val kind: Int;
    val target: Any?;
    val arg: Int;

    /**
     * This only works when target is a d_2. An IOException from the write propagates, and on
     * success the result is always 1.
     */
    @Throws(IOException::class)
    override fun call(): Any {
        (target as d_2).a.write(arg)
        return 1
    }

    //OnApplyWindowInsetsListener
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {

        // Only kind 1 takes the BookCatalogFragment2 branch. Every other kind, including the 2 set
        // by the NoteMarkFragment constructor, treats target as a NoteMarkFragment.
        when (kind) {
            1 -> {
                val fragment = target as BookCatalogFragment2;
                val systemBarsInsets = insets.impl.getInsets(647);
                val safeInsets = insets.impl.getInsets(129);
                // Negative values are clamped to 0. For example, arg 12 with a safe top of 24
                // gives a top margin of 36.
                val topSafeInset = if (safeInsets.top < 0) 0 else  safeInsets.top;
                val topMargin = if (arg < 0) 0 else arg;

                var layoutParams = fragment.rootContainerLayout.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = topMargin + topSafeInset;
                layoutParams.leftMargin = systemBarsInsets.left;
                layoutParams.rightMargin = systemBarsInsets.right;
                layoutParams.bottomMargin = systemBarsInsets.bottom;
                // The params are assigned back because setLayoutParams requests a new layout,
                // which editing the object alone does not.
                fragment.rootContainerLayout.layoutParams = layoutParams;

                return insets;
            }
            else -> {
                val fragment = target as NoteMarkFragment;
                val topInset = insets.impl.getInsets(129).top
                NoteMarkFragment.applyTopMargin(arg, fragment, topInset);
                return insets;
            }
        }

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



    constructor(anInt: Int, fragment: NoteMarkFragment) {
        this.kind = 2
        this.arg = anInt
        this.target = fragment;
    }

    constructor(obj: Any?, anInt: Int, type: Int) {
        this.kind = type
        this.target = obj
        this.arg = anInt
    }



}
