/*
 * A suspend function object that serves as a coroutine launch block. Each secondary constructor
 * captures its arguments in a lambda stored in sectionLoad, and invoke runs that lambda. One path
 * applies early page counts to the reader, but only while the publication and staged ready index
 * and epoch still match, then logs the elapsed time. The other path fetches one page of section
 * products, reports a trace span, and fills or appends to the adapter. Both paths compare against
 * shared activity state to drop results that have gone stale.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.analytics.LoadMode as LoadTrigger
import app.analytics.SharedDispatchHolder
import app.analytics.OnceReporter as TraceSpan
import android.os.SystemClock
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.home.BookSectionListActivity
import app.diagnostics2.ResultKind
import json.JsonUtils
import kotlin.jvm.internal.Ref
import v9.Logger2
import network.UrlUtils
import app.tts4.SdkInitializer as SdkManager
import com.pelnetec.talnenia.entity.store.ProductPageListEntity
import ui.toast.ToastUtils
import app.dialog.LoadingDialog
import kotlinx.coroutines.CoroutineScope

internal class SectionPagesLoader() : suspend (CoroutineScope) -> Unit {

    /**
     * Stays null when the no-argument constructor is used, and then invoke does nothing.
     */
    private var sectionLoad: (suspend () -> Unit)? = null

    /** The launch block of BookSectionListActivity.loadData ([completion] is unused): runs [loadSectionProducts]. */
    constructor(
        activity: BookSectionListActivity,
        loadingDialog: LoadingDialog?,
        page: Int,
        spanRef: Ref.ObjectRef<TraceSpan?>,
        trigger: LoadTrigger,
        requestId: Long,
        completion: Any?,
    ) : this() {
        // Only captures the arguments here; nothing is loaded until invoke runs.
        sectionLoad = { loadSectionProducts(activity, loadingDialog, page, spanRef, trigger, requestId) }
    }

    /** The launch block of ReaderLaunchCallback ([completion] is unused): runs [loadEarlyPageCounts]. */
    constructor(
        activity: ReadiumReaderActivity,
        publication: direction.Publication,
        readyIdx: Int,
        epoch: Int,
        total: IntArray,
        fileId: String,
        start: Long,
        completion: Any?,
    ) : this() {
        sectionLoad = { loadEarlyPageCounts(activity, publication, readyIdx, epoch, total, fileId, start) }
    }

    override suspend fun invoke(scope: CoroutineScope) {
        // The scope argument is never used.
        sectionLoad?.invoke()
    }

    /** Applies the page counts early, but only while the publication and the staged request are still current. */
    fun loadEarlyPageCounts(activity: ReadiumReaderActivity, publication: direction.Publication, readyIdx: Int, epoch: Int, total: IntArray, fileId: String, start: Long) {
        // This is an identity check, so a replaced Publication instance counts as stale even if
        // its content is equal.
        if (activity.publication !== publication) return
        val stagedIdx = activity.stagedReadyIndex
        val stagedEpoch = activity.stagedEpoch
        // For example, readyIdx 3 with epoch 2 is dropped when the staged epoch has moved on to 3.
        if (stagedIdx == null || readyIdx != stagedIdx || epoch != stagedEpoch) return
        activity.applyPageCounts(publication, total)
        // start must come from uptimeMillis for this difference to mean elapsed time.
        val elapsedMs = (SystemClock.uptimeMillis() - start)
        Logger2.info(
            "ReadiumReaderActivity",
            "[ReadiumPerf] event=page_counts_early_apply fileId=" + fileId +
                " elapsedMs=" + elapsedMs + " total=" + total.contentToString(),
        )
    }

    /** Loads one page of section products; results of a superseded request are dropped. */
    suspend fun loadSectionProducts(
        activity: BookSectionListActivity,
        loadingDialog: LoadingDialog?,
        page: Int,
        spanRef: Ref.ObjectRef<TraceSpan?>,
        trigger: LoadTrigger,
        requestId: Long,
    ) {
        try {
            // A dataSource that is not null and not a String makes this cast throw.
            var dataSource = JsonUtils.toHashMap(activity.detailEntity.widgetViewParam)["dataSource"] as String?
            if (dataSource == null || dataSource.isBlank()) {
                // A blank value is treated the same as a missing one, so it leads to the error
                // toast.
                dataSource = null
            }
            if (dataSource == null) {
                // This returns before the dialog is shown, but the finally block still calls
                // dismiss.
                ToastUtils.showToast(R.string.access_errors)
                return
            }
            loadingDialog?.show()
            val params = JsonUtils.toHashMap(
                JsonUtils.toHashMap(activity.detailEntity.widgetViewParam)["requestParams"] as String?,
            )
            // This overwrites any page value that came from requestParams.
            params["page"] = page.toString()
            val tracker = SharedDispatchHolder.dispatchFactory
            val sectionId = activity.detailEntity.detailId
            // The span is stored in the caller's ref, and the two lambdas add trigger, then page
            // and section_id, to their maps.
            spanRef.element = tracker.startSpan(
                "store.section_products.started",
                "store.section_products.finished",
                { (it as MutableMap<String, Any?>)["trigger"] = trigger },
                {
                    (it as MutableMap<String, Any?>)["page"] = page
                    it["section_id"] = sectionId
                },
            )
            // page is removed from the URL so it is sent only through params.
            val url = UrlUtils.removeQueryParameter(dataSource, "page")
            // A null response becomes an empty entity, so the item count comes out as 0.
            val result = SdkManager.requireSdk().api.getSectionProducts(url, params) ?: ProductPageListEntity()
            // A newer load has changed loadRequestId, so this result is dropped without touching
            // the adapter or the span.
            if (requestId != activity.loadRequestId) return

            val span = spanRef.element
            val count = result.productList?.size ?: 0
            val totalPage = result.totalPage
            // For example, currentPage 2 of 5 gives true, while 5 of 5 gives false.
            val hasMore = result.currentPage < totalPage
            span?.report(
                if (count > 0) ResultKind.SUCCESS else ResultKind.EMPTY,
                fill = {
                    this["item_count"] = count
                    this["total_pages"] = totalPage
                    this["has_more"] = hasMore
                },
            )
            // Page 1 replaces the list, as on a refresh, and later pages append to it.
            if (page == 1) {
                activity.dataAdapter.setItems(result.productList?.toMutableList<Any?>())
            } else {
                activity.dataAdapter.addItems(result.productList?.toMutableList<Any?>())
            }
            activity.pageIndex = page + 1
            // Load-more depends on whether this page returned items, not on hasMore.
            activity.refreshLayout.setEnableLoadMore(!result.productList.isNullOrEmpty())
        } finally {
            loadingDialog?.dismiss()
            // Only the current request closes the refresh header or footer, so a stale finish
            // cannot end a newer load's indicator.
            if (requestId == activity.loadRequestId) {
                activity.refreshLayout.closeHeaderOrFooter()
            }
        }
    }
}
