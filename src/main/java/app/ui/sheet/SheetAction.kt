/*
 * Applies window insets to one of two fragments, chosen by kind and cast from target, and hands
 * the same insets object back unchanged so the rest of the view hierarchy still receives them.
 */
package app.ui.sheet

import android.view.View
import android.view.ViewGroup
import com.pelnetec.talnenia.ui.read.BookCatalogFragment2
import com.pelnetec.talnenia.ui.read.NoteMarkFragment
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

class SheetAction : OnApplyWindowInsetsListener {
    val kind: Int;
    val target: Any?;
    val arg: Int;

    //OnApplyWindowInsetsListener
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {

        // Kind 1 expects a BookCatalogFragment2 target; every other kind, including 2 from the
        // two-argument constructor, casts target to NoteMarkFragment, and the cast fails
        // otherwise.
        when (kind) {
            1 -> {
                val fragment = target as BookCatalogFragment2;
                val systemBarsInsets = insets.getInsets(647);
                val safeInsets = insets.getInsets(129);
                val topSafeInset = if (safeInsets.top < 0) 0 else  safeInsets.top;
                // Negative values are floored to 0; with arg 24 and a top inset of 60 the top
                // margin becomes 84.
                val topMargin = if (arg < 0) 0 else arg;

                var layoutParams = fragment.rootContainerLayout.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = topMargin + topSafeInset;
                layoutParams.leftMargin = systemBarsInsets.left;
                layoutParams.rightMargin = systemBarsInsets.right;
                layoutParams.bottomMargin = systemBarsInsets.bottom;
                // Assigning layoutParams back makes the view request a new layout with the changed
                // margins.
                fragment.rootContainerLayout.layoutParams = layoutParams;

                return insets;
            }
            else -> {
                val fragment = target as NoteMarkFragment;
                val topInset = insets.getInsets(129).top
                NoteMarkFragment.applyTopMargin(arg, fragment, topInset);
                return insets;
            }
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
