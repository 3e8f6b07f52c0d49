package app.network2

import api.entity.ApiResponse
import app.model2.Range
import app.shelf.entity.BookmarkList
import entity.EventEntity
import entity.store.serializers.ProductDetail2
import io.ktor.client.statement.HttpResponse as RequestContext
import model.CounterEntity
import store.ProductSummary

/** Members of RemoteFetcher that nothing in the app calls; moved out unchanged: their payload types (ProductDetail2, ProductSummary, EventEntity, CounterEntity) exist nowhere; BookmarkList's and Range's companions hand out ShelfMutationResponseSerializer and RangeSerializer, which exist nowhere. */
private class RemoteFetcherPending {
    suspend fun fetchProfiles(scope: RequestContext): Pair<ApiResponse<ProductDetail2?>, String> =
        fetchEnvelope(scope, ProductDetail2.serializer())

    suspend fun fetchProfileSummaries(scope: RequestContext): Pair<ApiResponse<ProductSummary?>, String> =
        fetchEnvelope(scope, ProductSummary.serializer())

    suspend fun fetchEvents(scope: RequestContext): Pair<ApiResponse<EventEntity?>, String> =
        fetchEnvelope(scope, EventEntity.serializer())

    suspend fun fetchCounters(scope: RequestContext): Pair<ApiResponse<CounterEntity?>, String> =
        fetchEnvelope(scope, CounterEntity.serializer())

    suspend fun fetchBookmarks(scope: RequestContext): Pair<ApiResponse<BookmarkList?>, String> =
        fetchEnvelope(scope, BookmarkList.serializer())

    suspend fun fetchRecords(scope: RequestContext): Pair<ApiResponse<Range?>, String> =
        fetchEnvelope(scope, Range.serializer())
}
