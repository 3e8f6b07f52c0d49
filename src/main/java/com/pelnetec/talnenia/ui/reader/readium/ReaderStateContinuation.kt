/*
 * Refreshes book categories for a BookCategoryListActivity by running a category data sync for the
 * current language, then a product count sync, and reloading the list only if either result has a
 * positive syncVersion. requestTime is compared with the activity's loadSeq, so a refresh
 * superseded by a newer one neither reloads the list nor stops the refresh indicator.
 */
package com.pelnetec.talnenia.ui.reader.readium

import com.pelnetec.talnenia.ui.store.BookCategoryListActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import v9.Logger2 as AppLogger
import app.tts4.SdkInitializer
import core.CategorySyncBlock
import app.util9.AppUtil
import app.ui.sheet.SheetController
import app.sync3.SyncType
import app.sync3.BookCategoryCountCoroutine
import app.entity.SyncConfig
import java.util.concurrent.CancellationException

/**
 * Suspend steps shared by several screens; [stage] selects the step that runs.
 */
class ReaderStateContinuation(
    private val owner: Any?,
    private val stage: Int,
    private val requestTime: Long,
    private val payload: Any?
) : suspend (CoroutineScope) -> Unit {

    /**
     * Only stage 4 (the category refresh) is built; the other stages are in
     * ReaderStateContinuationPending, so any other stage value is rejected.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (stage) {
            4 -> refreshCatalog()
            else -> throw IllegalArgumentException("Unknown ReaderStateContinuation stage: $stage")
        }
    }

    private suspend fun refreshCatalog() {
        // Any other payload fails this cast with ClassCastException before the try, so
        // finishRefresh is not reached.
        val activity = payload as BookCategoryListActivity
        try {
            val categoryRepository = SdkInitializer.requireSdk().syncClient
            val params = AppUtil.getCurrentLanguage()
            val categorySync = categoryRepository.runSyncRequest(
                SyncType.SYNC_BOOK_CATEGORY_DATA,
                params,
                CategorySyncBlock(categoryRepository, params, null)
            )
            val countRepository = SdkInitializer.requireSdk().syncClient
            val countSync = countRepository.runSyncRequest(
                SyncType.SYNC_BOOK_CATEGORY_PRODUCT_COUNT,
                null,
                BookCategoryCountCoroutine(countRepository, 15)
            )
            // With requestTime 3 and loadSeq 4, nothing reloads; the countSync cast is skipped
            // when categorySync already has a syncVersion above 0.
            if (requestTime == activity.loadSeq && ((categorySync as SyncConfig).syncVersion > 0 || (countSync as SyncConfig).syncVersion > 0)) {
                activity.loadCategories()
            }
        } finally {
            // Runs on success, failure or cancellation, so the indicator stops for the current
            // request even when a sync throws.
            if (requestTime == activity.loadSeq) {
                activity.refreshLayout.finishRefresh()
            }
        }
    }
}
