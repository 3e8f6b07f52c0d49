package app.ui.sheet

import android.content.Context
import android.view.GestureDetector
import android.view.View
import androidx.appcompat.widget.w1_2
import app.gms.Preconditions
import app.task.DispatchRunnable
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.sidesheet.SideSheetBehavior
import entity.store.serializers.LinkedPurchaseConfirmationContext
import entity.store.serializers.ProductDetail2
import od.Feature
import qd.RemoteCall
import v2.GestureCallback
import v2.SheetGestureListener

/**
 * The kind value records which constructor ran. arg1, arg2, arg3 and target mean different things
 * per kind, so each method only works on instances from the matching constructor.
 */
class SheetController {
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

    /**
     * Counts [3, 2, 4] give starts [1, 4, 6] and last 9. If the offset is 2, target becomes [-1,
     * 2, 4] and arg2 becomes 7.
     */
    constructor( counts  : IntArray , size : Int  ) {
        this.kind = 6;
        // This copy keeps later changes to the caller's array out of arg1.
        val copy = counts.copyOf()
        this.arg1 = copy
        // 1-based start position of every group
        val starts = IntArray(copy.size)
        // An empty array counts as not all positive. In that case target is an empty array and
        // arg2 is 0.
        var allPositive = copy.size != 0
        var index = 0
        var next = 1
        for (count in copy) {
            starts[index] = next
            next += count
            if (count <= 0) {
                allPositive = false
            }
            index++
        }
        // last is the 1-based position of the final element. A negative total is floored to 0
        // before being used as the range bound for b4_2.l.
        val last = next - 1
        val offset: Int = b4_2.l(size, 0, if (last < 0) 0 else last)
        this.arg3 = allPositive
        val shifted: IntArray
        if (allPositive) {
            shifted = IntArray(copy.size)
            for (i in 0 until copy.size) {
                shifted[i] = starts[i] - offset
            }
        } else {
            shifted = IntArray(0)
        }
        this.target = shifted
        this.arg2 = if (allPositive) last - offset else 0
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

    constructor(type: Int) {
        this.kind = type;
    }

    /**
     * arg1 must be a non-null RemoteCall, and any other type fails the cast. target is passed on
     * as the Feature array of the new kind 3 controller.
     */
    fun build(): SheetController {
        Preconditions.checkArgument("execute parameter required", (arg1 as RemoteCall?) != null)
        return SheetController(this, target as Array<Feature>?, arg3, arg2)
    }


    fun applyProducts(
        token: Int,
        currentUserId: String,
        productData: ProductDetail2
    ): Boolean {
        // A token that differs from arg2 is rejected before any state changes.
        if (token != this.arg2) {
            return false;
        }
        val confirmation = this.arg1 as LinkedPurchaseConfirmationContext;
        val isMatching = confirmation.matchesUserAndProducts(currentUserId, confirmation.productIds);
        if (isMatching == false) {
            return false;
        }
        // target is replaced before the product comparison. If the confirmed product keys differ
        // from the share links, the confirmed products are cleared.
        this.target = productData;

        val confirmation2 = this.arg1 as LinkedPurchaseConfirmationContext;
        val productKeys = LinkedPurchaseConfirmationContext.productKeySet(confirmation2.confirmedProducts) ==
            LinkedPurchaseConfirmationContext.productKeySet(productData.shareLinks)
        this.arg1 = if (productKeys) confirmation2 else LinkedPurchaseConfirmationContext.withConfirmedProducts(
            confirmation2,
            emptyList()
        );
        return true;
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

    /**
     * With no product data this is always false. Otherwise the user must match, the share links
     * must be non-empty, and the confirmation must not already cover them.
     */
    fun isPendingFor(userId: String): Boolean {
        val productData = this.target as ProductDetail2?;
        if (productData == null) {
            return false;
        }

        val confirmation = this.arg1 as LinkedPurchaseConfirmationContext;
        val confirmationIds = confirmation.productIds;
        val productIds = productData.shareLinks;

        return confirmation.matchesUserAndProducts(userId, confirmationIds) &&
            productIds.isEmpty() == false &&
            confirmation.matchesConfirmation(userId, confirmationIds, productIds) == false;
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
