package app.ui.sheet

import android.content.Context
import android.view.GestureDetector
import android.view.View
import androidx.appcompat.widget.w1_2
import app.gms.Preconditions
import app.task.DispatchRunnable
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.sidesheet.SideSheetBehavior
import od.Feature
import qd.RemoteCall
import v2.GestureCallback
import v2.SheetGestureListener

/** Members of SheetController that nothing in the app calls (no constructor call with kinds 0, 1, 2, 3 or 5, no
 * caller of setState, build or create); moved out unchanged: they are copies of Material's side/bottom sheet
 * settling runnable, a gesture detector holder and Play services' TaskApiCall builder, and need classes that
 * exist nowhere (w1_2, Preconditions, Feature, RemoteCall, GestureCallback, SheetGestureListener). */
private class SheetControllerPending {
    var arg1: Any? = null;
    var arg2 = 0;
    var arg3 = false;
    var target: Any? = null;
    val kind: Int;

    constructor(sheet : SideSheetBehavior<*> ) {
        this.kind = 0;
        this.target = sheet;
        this.arg1 = DispatchRunnable(4, this);
    }
    constructor( sheet : BottomSheetBehavior<*> ) {
        this.kind = 1;
        this.target = sheet;
        this.arg1 = w1_2(20, this);
    }

    constructor( context : Context , listener : GestureCallback ) {
        this.kind = 5;
        this.arg1 = listener;
        this.arg2 = 0;
        this.target = GestureDetector(context, SheetGestureListener(this));
    }

    constructor( controller: SheetController?, updates : Array<Feature>?, flag: Boolean, anInt: Int ) {
        this.kind = 3;
        this.target = controller;
        this.arg1 = updates;
        // arg3 is true only when updates is non-null and flag is set.
        this.arg3 = updates != null && flag
        this.arg2 = anInt
    }

    /**
     * arg1 must be a non-null RemoteCall, and any other type fails the cast. target is passed on
     * as the Feature array of the new kind 3 controller.
     */
    fun build(): SheetController {
        Preconditions.checkArgument("execute parameter required", (arg1 as RemoteCall?) != null)
        return SheetController(this, target as Array<Feature>?, arg3, arg2)
    }

    /**
     * arg3 marks an already posted runnable, so repeated calls only overwrite arg2 and the latest
     * state is kept. Without a view, the state is not recorded at all.
     */
    fun setState(state: Int) {
        val type = this.kind;

        when (type) {
            0-> {
                val behavior = target as SideSheetBehavior<*>;

                if (behavior.p == null) return;
                if (behavior.p!!.get() == null) return;

                arg2 = state
                if (!arg3) {
                    val element = behavior.p!!.get() as View;
                    element.postOnAnimation(this.arg1 as DispatchRunnable);
                    arg3 = true;
                }
            }
            else -> {
                val behavior = target as BottomSheetBehavior<*>;
                if (behavior.W == null) return;
                if (behavior.W!!.get() == null) return;

                arg2 = state
                if (!arg3) {
                    val element = behavior.W!!.get() as View;
                    element.postOnAnimation(this.arg1 as w1_2);
                    arg3 = true;
                }
            }
        }

    }

    companion object {
        @JvmStatic
        fun create(): SheetController {
            // This is a kind 2 controller with arg3 preset to true.
            val cont = SheetController(2);
            cont.arg3 = true;
            cont.arg2 = 0;
            return cont;
        }
    }
}
