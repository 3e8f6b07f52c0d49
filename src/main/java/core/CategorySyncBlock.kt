package core

import android.support.v4.media.session.r
import app.adapters.QueryDatabase
import app.constants.Language
import app.entity.SyncConfig
import app.image.SdkConfig
import app.sync3.ShelfSyncClient
import com.pelnetec.talnenia.entity.SyncType as SyncTable
import com.pelnetec.talnenia.entity.store.StoreCategoryEntity
import com.pelnetec.talnenia.network.TalneNiaAllExceptionsApi
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import lambdas.IntLimitFactory
import queries.QueryFactory
import transactions.TransactionHelper

/**
 * The store-category sync step (SYNC_BOOK_CATEGORY_DATA), run through
 * [ShelfSyncClient.runSyncRequest]: fetches the categories published after the highest publishId
 * in the app database's StoreCategory table (TalneNiaAllExceptionsApi.syncBookCategoryData) and
 * writes them there, a category already stored being replaced. Returns the
 * number of categories received. [language] is the app language the caller synced for; the
 * category list is the same for every language. [continuation] is unused.
 */
class CategorySyncBlock(
    private val repository: ShelfSyncClient,
    private val language: Language?,
    private val continuation: Any?,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): SyncConfig {
        val queries = (repository.headers as Pair<*, *>).first as QueryDatabase
        // An empty table gives 0, so the first sync fetches every category.
        val lastPublishId = QueryFactory.create(
            -1838031240,
            queries.categoryQueries,
            queries.driver,
            "AppData.sq",
            "getMaxCategoryPublishId",
            "SELECT IFNULL(MAX(publishId), 0)\nFROM StoreCategory",
            IntLimitFactory(15),
        ).executeAsOneOrNull() as Long? ?: 0L
        val requests = repository.versionCounter as r
        // The first commit's own request for the category list.
        val categories = TalneNiaAllExceptionsApi(requests.b as SdkConfig, requests.c as HttpClient)
            .syncBookCategoryData(lastPublishId) ?: return SyncConfig(SyncTable.BookCategory, 0)
        TransactionHelper.inTransaction(queries) {
            for (item in categories) {
                val category = item as StoreCategoryEntity
                queries.driver.execute(
                    null,
                    "INSERT OR REPLACE INTO StoreCategory(categoryId, parentCategoryId, categoryName, cover, description, publishId, productCount, status, displayOrder)\nVALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    9,
                ) {
                    bindLong(1, category.categoryId)
                    bindLong(2, category.parentCategoryId)
                    bindString(3, category.categoryName)
                    bindString(4, category.cover)
                    bindString(5, category.description)
                    bindLong(6, category.publishedId)
                    bindLong(7, category.productCount.toLong())
                    bindLong(8, category.status.toLong())
                    bindLong(9, category.displayOrder.toLong())
                }
            }
        }
        return SyncConfig(SyncTable.BookCategory, categories.size)
    }
}
