/*
 * Holds the paging, category, editor, price, type, publisher, language and sort settings of a
 * product list query. It defaults to page 1 with 10 items per page and -1 for the numeric ids and
 * product type. transferToMap turns these settings into a flat string map through the shared
 * ApiHolder.json instance.
 */
package com.pelnetec.talnenia.entity.store

import app.api.ApiHolder
import com.pelnetec.talnenia.constants.OrderField
import com.pelnetec.talnenia.constants.PriceType
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

@Serializable
class ProductFilterEntity() {
    var page: Int = 1  // 当前请求的页码

    var pageSize: Int = 10  // 每页显示的数量

    var categoryId: Long = -1

    var editorId: Long = -1

    var priceType = PriceType.DEFAULT.value

    var productType = -1

    var publisherId: Long = -1

    var language = ""

    var orderField = OrderField.CreateTime_DESC.value

    // Round-trips this filter through JSON to get its non-default fields as a string map
    fun transferToMap(): HashMap<String, String> {
        val encoder = ApiHolder.json
        val jsonString = encoder.encodeToString(this)

        val decoder = ApiHolder.json
        // The string is decoded into a flat map, so each encoded field becomes one key of that
        // map.
        return decoder.decodeFromString<HashMap<String, String?>>(jsonString) as HashMap<String, String>
    }
}
