/*
 * Updates the target passed in p1 using a source and a count, with kind choosing the operation.
 * Kinds 0 and 1 write product counts into an event's extras. Kinds 2 to 5 work on other targets
 * and use count as a key, start index or value. The two secondary constructors fix the kind at 5
 * and 0.
 */
package app.analytics

import app.holder.MultiHolder
import app.holder.ReaderStoreBridge
import com.stripe.android.uicore.elements.A
import entity.store.serializers.ProductDetail

class ProductCountFiller(
    val source: Any?,
    val count: Int,
    val kind: Int,
) : (Any?) -> Any? {

    /**
     * Kind 5 inserts the related products into the target list, starting at index productCount.
     */
    constructor(productCount: Int, relatedProducts: Collection<Any?>) : this(
        source = relatedProducts,
        count = productCount,
        kind = 5,
    )

    constructor(dispatcher: MultiHolder, productCount: Int, product: ProductDetail?) : this(
        source = product,
        count = productCount,
        kind = 0,
    )

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val product = source as ProductDetail?
                val extra = p1 as MutableMap<String, Any?>
                // A null product, or null tags or items, counts as 0.
                val couponCount = product?.tags?.size ?: 0
                val purchasedCount = product?.items?.size ?: 0
                extra["n_product_count"] = count
                extra["n_coupon_count"] = couponCount
                extra["n_purchased_count"] = purchasedCount
                Unit
            }
            1 -> {
                source as ReaderStoreBridge
                val extra = p1 as MutableMap<String, Any?>
                extra["n_product_count"] = count
                // The retry and hidden-view flags are always written as false.
                extra["b_retry"] = false
                extra["b_view_hidden"] = false
                Unit
            }
            2 -> A(source as z1.m, count, p1 as p0.p0_2)
            3 -> {
                val publication = source as app.coroutine.PublicationSource
                val entry = p1 as mz.PageItem
                (publication.pageState.entries as s1.s<Int, mz.PageItem>).put(
                    count,
                    entry,
                )
                Unit
            }
            4 -> {
                val state = source as j0.t_2
                val scope = p1 as k0.p0_2
                val strategy = state.a
                val snapshot = s1.q_2.e()
                val readObserver = snapshot?.e()
                s1.q_2.k(snapshot, s1.q_2.h(snapshot), readObserver)
                var itemCount = scope.a
                // -1 means no explicit count, so the strategy's default applies
                if (itemCount == -1) {
                    itemCount = strategy.a
                }
                for (i in 0 until itemCount) {
                    // Example: count 3 with itemCount 2 calls scope.a with 3 and then with 4.
                    scope.a(count + i)
                }
                Unit
            }
            else -> {
                val columnNames = source as Collection<Any?>
                val target = p1 as MutableList<Any?>
                // Example: target [a, b] with count 1 and source [x] gives [a, x, b]. A count
                // larger than the list size throws IndexOutOfBoundsException. The Boolean from
                // addAll is what invoke returns.
                target.addAll(count, columnNames)
            }
        }
    }
}
