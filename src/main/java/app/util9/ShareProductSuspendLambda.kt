package app.util9

import android.support.v4.media.session.r
import com.pelnetec.talnenia.ui.reader.readium.ReadiumSyncCoroutine
import d9.ApiCalls
import app.image.ApiClient
import app.tts4.ServiceLocator
import entity.store.serializers.ProductType
import app.network2.ResponseFetcher

/**
 * Shares the given product through the share data source's API client.
 */
val shareProduct: suspend (ProductType, Long) -> Any? = { productType, productId ->
    val dataSource = ServiceLocator.get().shareRepository.dataSource as r
    require(productId > 0L) { "share product ID must be positive" }
    val client = dataSource.b as ApiClient
    ApiCalls.request(
        client,
        ReadiumSyncCoroutine(null, dataSource, productType, productId, 3),
        ResponseFetcher(client, null, 7),
    )
}
