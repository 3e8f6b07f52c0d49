package app.sync3

import android.support.v4.media.session.r
import app.adapters.QueryDatabase
import app.entity.SyncConfig
import app.image.SdkConfig
import com.pelnetec.talnenia.entity.SyncType as SyncTable
import com.pelnetec.talnenia.network.TalneNiaApi
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import transactions.TransactionHelper

/**
 * The store-category product-count sync step (SYNC_BOOK_CATEGORY_PRODUCT_COUNT), run through
 * [ShelfSyncClient.runSyncRequest]: asks for the product count of every category in the app
 * database's StoreCategory table (TalneNiaApi.getBookCategoryProductCount, the ids comma-separated)
 * and writes each count back. Returns the number of counts received. [kind] is the task number the
 * callers build it with (15).
 */
class BookCategoryCountCoroutine(
    private val repository: ShelfSyncClient,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): SyncConfig {
        val queries = (repository.headers as Pair<*, *>).first as QueryDatabase
        val ids = ArrayList<Long>()
        val cursor = queries.driver.executeQuery(null, "SELECT categoryId\nFROM StoreCategory", 0, null)
        try {
            while (cursor.next()) {
                cursor.getLong(0)?.let { ids.add(it) }
            }
        } finally {
            cursor.close()
        }
        // Without stored categories there is nothing to count.
        if (ids.isEmpty()) return SyncConfig(SyncTable.BookCategoryProductCount, 0)
        val requests = repository.versionCounter as r
        val sdk = requests.b as SdkConfig
        val counts = TalneNiaApi(sdk, requests.c as HttpClient)
            .getBookCategoryProductCount(ids.joinToString(","))
            ?: return SyncConfig(SyncTable.BookCategoryProductCount, 0)
        TransactionHelper.inTransaction(queries) {
            for (count in counts) {
                queries.driver.execute(null, "UPDATE StoreCategory\nSET productCount = ?\nWHERE categoryId = ?", 2) {
                    bindLong(1, count.productCount.toLong())
                    bindLong(2, count.categoryId)
                }
            }
        }
        return SyncConfig(SyncTable.BookCategoryProductCount, counts.size)
    }
}
