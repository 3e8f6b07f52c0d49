/*
 * Holds a purchase refresh's owner and runner with its id sets cleaned, so callers can check or
 * enforce that the refresh is still current.
 */
package app.alipay

import app.vault.UserScope
import drm.EpochBlockingRunner
import java.util.concurrent.CancellationException

class PurchaseSnapshot(
    val owner: UserScope,
    val purchase: EpochBlockingRunner?,
    productIds: Collection<Number>,
    resourceIds: Collection<String>,
) {
    /**
     * Ids are compared as Long, so 0.5 truncates to 0 and is dropped.
     */
    val validProductIds = productIds.filter { value -> value.toLong() > 0L }.toSet()
    val validResourceIds = resourceIds.filter { value -> value.isNotEmpty() }.toSet()

    val isCurrent: Boolean
        get() = owner.isCurrent() && purchase?.isReady() == true

    fun ensureCurrent() {
        if (!isCurrent) throw CancellationException("purchase refresh superseded")
    }
}
