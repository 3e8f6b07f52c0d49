package app.ui.sheet

import com.pelnetec.talnenia.entity.store.PaymentAmountEntity
import entity.store.serializers.LinkedPurchaseConfirmationContext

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
        // before being used as the range bound.
        val last = next - 1
        val offset: Int = size.coerceIn(0, if (last < 0) 0 else last)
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

    constructor(type: Int) {
        this.kind = type;
    }

    /** Kind 6, a page count table: the page count of each resource. */
    val data: IntArray get() = arg1 as IntArray
    /** Kind 6: false when a count is missing (zero or less); the table then gives no page numbers. */
    val isComplete: Boolean get() = arg3
    /** Kind 6: the first absolute page of each resource. */
    val scheduled: IntArray get() = target as IntArray
    /** Kind 6: the total page count. */
    val pendingState: Int get() = arg2

    /** Kind 4, the order screen's linked purchase: its LinkedPurchaseConfirmationContext. */
    var context: Any?
        get() = arg1
        set(value) { arg1 = value }
    /** Kind 4: the PaymentAmountEntity of the latest quote; null while a new quote runs. */
    var amount: Any?
        get() = target
        set(value) { target = value }
    /** Kind 4: bumped for each quote; applyProducts drops a quote of an older generation. */
    var generation: Int
        get() = arg2
        set(value) { arg2 = value }
    /** Kind 4: set once the linked purchase has been submitted. */
    var submitted: Boolean
        get() = arg3
        set(value) { arg3 = value }

    /** Kind 4: true while the quoted linked products still need the user's conflict confirmation. */
    fun requiresConfirmation(userId: String): Boolean = isPendingFor(userId)


    fun applyProducts(
        token: Int,
        currentUserId: String,
        productData: PaymentAmountEntity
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
        // from the quoted linked products, the confirmed products are cleared.
        this.target = productData;

        val confirmation2 = this.arg1 as LinkedPurchaseConfirmationContext;
        val productKeys = LinkedPurchaseConfirmationContext.productKeySet(confirmation2.confirmedProducts) ==
            LinkedPurchaseConfirmationContext.productKeySet(productData.linkedPurchasedProducts)
        this.arg1 = if (productKeys) confirmation2 else LinkedPurchaseConfirmationContext.withConfirmedProducts(
            confirmation2,
            emptyList()
        );
        return true;
    }


    /**
     * With no product data this is always false. Otherwise the user must match, the linked products
     * must be non-empty, and the confirmation must not already cover them.
     */
    fun isPendingFor(userId: String): Boolean {
        val productData = this.target as PaymentAmountEntity?;
        if (productData == null) {
            return false;
        }

        val confirmation = this.arg1 as LinkedPurchaseConfirmationContext;
        val confirmationIds = confirmation.productIds;
        val productIds = productData.linkedPurchasedProducts;

        return confirmation.matchesUserAndProducts(userId, confirmationIds) &&
            productIds.isEmpty() == false &&
            confirmation.matchesConfirmation(userId, confirmationIds, productIds) == false;
    }



}
