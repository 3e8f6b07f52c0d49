/*
 * Starts four requests concurrently in the caller's scope, waits for all of them, then runs a
 * category count sync and returns the five results in a fixed order.
 */
package app.sync3

import app.constants.Language
import app.store.ActionCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class SyncStatsCollector(

    private val source: ShelfSyncClient,
    private val request: Language?

) {
    suspend fun collect(scope: CoroutineScope): List<Any?> {
        val premiumStatusDeferred = scope.async {
            WidgetSyncCoroutine(4, source).invoke(this)
        }
        val checkShopExistsDeferred = scope.async {
            WidgetSyncCoroutine(2, source).invoke(this)
        }
        val shopDeviceStatusDeferred = scope.async {
            WidgetSyncCoroutine(3, source).invoke(this)
        }
        val walletBalanceDeferred = scope.async {
            ActionCoroutine(source, request, 24).invoke(null)
        }

        // Awaiting in declaration order fixes the list order; an exception in any of the four is
        // rethrown by its await.
        val premiumStatus = premiumStatusDeferred.await()
        val checkShopExists = checkShopExistsDeferred.await()
        val shopDeviceStatus = shopDeviceStatusDeferred.await()
        val walletBalance = walletBalanceDeferred.await()
        // The category count starts only after all four finish, so it runs after them rather than
        // alongside them.
        val localChangeStats = source.runSyncRequest(SyncType.SYNC_BOOK_CATEGORY_PRODUCT_COUNT, null, BookCategoryCountCoroutine(source,15))
        return listOf(premiumStatus, checkShopExists, shopDeviceStatus, walletBalance, localChangeStats)
    }

}
