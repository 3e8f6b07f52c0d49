package app.tts4

import com.pelnetec.talnenia.network.TalneNiaApi
import entity.store.serializers.Book
import entity.store.serializers.ProductDetailEntitySerializer
import app.api.ApiHolder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/** The store's product records by product id (the note summaries' fallback source). */
class ProductRepository internal constructor(private val api: TalneNiaApi) {

    /**
     * The product [productId] as the store's full record (GET /v1/store/product/detail/{id});
     * null when the server sends no data. Server errors are thrown as the API throws them.
     */
    suspend fun loadProductDetail(productId: Long): Book? {
        val data = (api.getProductDetailJson(productId) as Any?) as? JsonElement
        if (data == null || data is JsonNull) return null
        return ApiHolder.json.decodeFromJsonElement(ProductDetailEntitySerializer, data)
    }
}
