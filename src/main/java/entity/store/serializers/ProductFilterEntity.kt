/*
 * Holds paging, filter and sort values for a product query, serialized by ProductFilterSerializer,
 * and turns them into a map of string values through a JSON round trip.
 */
package entity.store.serializers

import app.api.ApiHolder
import app.constants.FilterOperator
import app.constants.SortOrder
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

@Serializable(ProductFilterSerializer::class)
class ProductFilterEntity {

    var page: Int = 1

    var pageSize: Int = 10

    var categoryId: Long = -1L

    var editorId: Long = -1L

    var priceType: String = FilterOperator.DEFAULT.value

    var productType: Int = -1

    var publisherId: Long = -1L

    var language: String = ""

    var orderField: String = SortOrder.CreateTime_DESC.value

    /**
     * 把所有字段转成值为 String 的 Map
     * */
    fun toMap(): HashMap<String, String?> {
        val json = ApiHolder.json
        // Encoding then decoding as a String-to-String? map gives each written key its value as a
        // string; keys still at their default appear only if ApiHolder.json encodes defaults.
        return json.decodeFromString(
            MapSerializer(String.serializer(), String.serializer().nullable),
            json.encodeToString(serializer(), this)
        ) as HashMap<String, String?>
    }

    /**
     * serializer() in toMap resolves through this companion, which the plugin extends to return
     * ProductFilterSerializer.
     */
    companion object
}
