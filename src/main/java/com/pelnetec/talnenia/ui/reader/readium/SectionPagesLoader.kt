package com.pelnetec.talnenia.ui.reader.readium

import analytics.LoadTrigger
import analytics.StoreAnalytics
import analytics.TraceSpan
import android.os.SystemClock
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.home.BookSectionListActivity
import app.diagnostics2.ResultKind
import json.JsonUtils
import kotlin.jvm.internal.Ref
import v9.Logger2
import network.UrlUtils
import sdk.SdkManager
import ui.toast.ToastUtils
import widget.LoadingDialog

internal class SectionPagesLoader {

    /** Applies the page counts early, but only while the publication and the staged request are still current. */
    fun loadEarlyPageCounts(activity: ReadiumReaderActivity, publication: i00.j0_2, readyIdx: Int, epoch: Int, total: IntArray, fileId: String, start: Long) {
        // Compared by identity, so counts computed for a publication that has since been replaced
        // are dropped.
        if (activity.publication !== publication) return
        val stagedIdx = activity.stagedReadyIndex
        val stagedEpoch = activity.stagedEpoch
        // A missing staged index, or a newer index or epoch, marks these counts as stale, and
        // nothing is applied.
        if (stagedIdx == null || readyIdx != stagedIdx || epoch != stagedEpoch) return
        activity.applyPageCounts(publication, total)
        val elapsedMs = (SystemClock.uptimeMillis() - start)
        Logger2.info(
            "ReadiumReaderActivity",
            "[ReadiumPerf] event=page_counts_early_apply fileId=" + fileId +
                " elapsedMs=" + elapsedMs + " total=" + ws.n_2.y0(total),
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
            var dataSource = JsonUtils.toHashMap(activity.sectionEntity.dataJson)["dataSource"] as String?
            if (dataSource == null || dataSource.isBlank()) {
                dataSource = null
            }
            if (dataSource == null) {
                ToastUtils.showToast(R.string.access_errors)
                return
            }
            loadingDialog?.show()
            val params = JsonUtils.toHashMap(
                JsonUtils.toHashMap(activity.sectionEntity.dataJson)["requestParams"] as String?,
            )
            params["page"] = page.toString()
            val tracker = StoreAnalytics.tracker
            val sectionId = activity.sectionEntity.id
            spanRef.element = tracker.startSpan(
                "store.section_products.started",
                "store.section_products.finished",
                { it["trigger"] = trigger },
                {
                    it["page"] = page
                    it["section_id"] = sectionId
                },
            )
            // The page value travels only in params, so any page query in the stored URL is
            // removed first.
            val url = UrlUtils.removeQueryParameter(dataSource, "page")
            val result = SdkManager.getSdk().storeApi.getSectionProducts(url, params)
            // A superseded request returns before touching the span or adapter.
            if (requestId != activity.latestRequestId) return

            val span = spanRef.element
            val count = result.dataList?.size ?: 0
            val totalPage = result.totalPage
            // Example: currentPage 2 of totalPage 3 gives hasMore true, and 3 of 3 gives false.
            val hasMore = result.currentPage < totalPage
            span?.finish(
                if (count > 0) ResultKind.SUCCESS else ResultKind.EMPTY,
                attributes = {
                    it["item_count"] = count
                    it["total_pages"] = totalPage
                    it["has_more"] = hasMore
                },
            )
            // Page 1 replaces the list and later pages append to it.
            if (page == 1) {
                activity.dataAdapter.setDataList(result.dataList?.let { ws.q_2.Z0(it) })
            } else {
                activity.dataAdapter.addDataList(result.dataList)
            }
            // Advances even when this page came back empty.
            activity.nextPage = page + 1
            activity.refreshLayout.t(!result.dataList.isNullOrEmpty())
        } finally {
            loadingDialog?.dismiss()
            // Only the latest request ends the refresh state, so an older one cannot cut off a
            // newer load.
            if (requestId == activity.latestRequestId) {
                activity.refreshLayout.l()
            }
        }
    }
}
