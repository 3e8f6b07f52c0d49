/*
 * Fetches a widget's product list, reports the fetch through a trace span, and updates the
 * widget's list if it still shows the same widget. The span is stored in a shared Ref so the code
 * that launches this task can reach it. The request parameters come from the widget's paramsMap,
 * with token or page values substituted. Results are cached per positive category id. The adapter
 * is replaced only when the JSON encoding of the products differs from what it already holds.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.analytics.ScrollDirection
import app.analytics.SharedDispatchHolder
import app.analytics.OnceReporter as TraceSpan
import app.analytics.ExchangeMode as WidgetTrigger
import app.tts4.SdkInitializer
import app.diagnostics2.ResultKind
import json.JsonUtils as JsonConfig
import json.JsonUtils as JsonMaps
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.encodeToString
import app.download2.RecommendWidgetViewHolder
import com.pelnetec.talnenia.entity.home.NewWidgetDetailEntity as WidgetConfig

// The reader-search class PageSearchTask: PageSearchTaskPending.kt.

/**
 * Loads the products of a store widget and shows them in the widget's list.
 */
class PageSearchTask (
    val config: WidgetConfig,
    val span: Ref.ObjectRef<TraceSpan?>,
    val categoryId: Long?,
    val holder: RecommendWidgetViewHolder,
    val trigger: WidgetTrigger,
    val scrollToTop: Boolean) : suspend (CoroutineScope) -> Unit
{
    /** Runs as the launch block of RecommendWidgetViewHolder.loadWidgetData. */
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        // A missing or blank dataSource returns before any span is started, so nothing is
        // reported.
        val dataSource = config.paramsMap["dataSource"]
            ?.takeUnless { it.isBlank() } ?: return
        val tracer = SharedDispatchHolder.dispatchFactory
        // A null category id is traced as 0.
        val requestedId = categoryId ?: 0L
        val kind = if (holder.layoutType == 4) ScrollDirection.UP_DOWN else ScrollDirection.LEFT_RIGHT
        // The span is stored in the shared Ref instead of a local variable, so the caller can see
        // it as well.
        span.element = tracer.startSpan(
            "store.widget_products.started",
            "store.widget_products.finished",
            { trigger },
            { requestedId to kind },
        )
        val requestParams = config.paramsMap["requestParams"]
        val params = JsonMaps.toHashMap(requestParams)
        // Substitution happens only for non-empty requestParams. If both keys exist, only token is
        // replaced. A missing token is stored as null, and the conversion below sends it as an
        // empty string.
        if (requestParams != null && requestParams.length != 0) {
            if (params.containsKey("token")) {
                params["token"] = SdkInitializer.requireSdk().config.userSettings.readToken()?.accessToken
            } else if (params.containsKey("page")) {
                params["page"] = "1"
            }
        }
        // Each parameter value is sent as its string form, and null values become "".
        val response = SdkInitializer.requireSdk().api.getRecommendProductListByAPI(dataSource, HashMap(params.mapValues { it.value?.toString().orEmpty() }))
        val size = response?.productList?.size ?: 0
        // A null response counts as size 0 and is reported as EMPTY.
        span.element?.report(if (size > 0) ResultKind.SUCCESS else ResultKind.EMPTY, fill = { this["item_count"] = size })
        val adapter = holder.adapter
        // Only apply the result if the holder still shows the same widget
        if (categoryId == holder.categoryId && holder.config === config) {
            if (!response?.productList.isNullOrEmpty()) {
                val cache = holder.productCache
                if (cache != null) {
                    val loaded = response?.productList
                    // Null or non-positive category ids are never cached.
                    if (categoryId != null && categoryId > 0L && !loaded.isNullOrEmpty()) {
                        cache.secondary[categoryId] = loaded.toList()
                    }
                }
                val products = response?.productList
                val current = adapter.items
                // Lists are treated as equal only when both are non-empty, have the same size and
                // serialize to identical JSON. For example, the same 3 products skip setItems and
                // the scroll, while an empty adapter always gets the new items.
                val unchanged = !products.isNullOrEmpty() && !current.isNullOrEmpty() && products.size == current.size &&
                    JsonConfig.json.encodeToString(products) == JsonConfig.json.encodeToString(current)
                if (!unchanged) {
                    adapter.setItems(response?.productList?.toMutableList<Any?>())
                    if (scrollToTop) {
                        holder.recyclerView.scrollToPosition(0)
                    }
                }
            }
        }
    }
}
