/*
 * Holds one widget's display data. mapperWidgetDetail builds it from nullable inputs, turning each
 * null string into an empty string. Setting widgetViewParam also rebuilds paramsMap, which is left
 * out of serialization.
 */
package com.pelnetec.talnenia.entity.home

import app.api.ApiHolder
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.decodeFromString

@Serializable
class NewWidgetDetailEntity {
    var detailId: Long = 0

    var versionId: Long = 0
    var containerId: Long = 0
    // 控件展示顺序
    var displayOrder: Int = 0
    // 控件图片路径
    var imgPath: String = ""
    // 展示的市场
    var market: String = ""
    var publishId: Long = 0
    // 状态
    var status: Int = 0
    var syncKey: Long = 0
    var widgetDescription: String = ""
    var widgetTitle: String = ""
    var widgetViewId: String = ""

    /**
     * 用于存储 widgetViewParam 解析后的键值
     * */
    @Transient
    var paramsMap: HashMap<String, String> = hashMapOf()

    /**
     * JSON 格式的参数，赋值时解析到 paramsMap
     */
    var widgetViewParam: String = ""
        set(value) {
            // Clearing first means an empty value leaves the map empty instead of keeping entries
            // from the previous value.
            paramsMap.clear()
            if (value.isNotEmpty()) {
                // Decoding replaces the map with a new instance and expects a flat object of
                // string values, such as {"pageSize":"20"}. Malformed JSON or non-string values
                // throw before the field is assigned, leaving the map cleared and the old string
                // in place.
                paramsMap = ApiHolder.json.decodeFromString<HashMap<String, String>>(value)
            }
            field = value
        }

    companion object {
        const val KEY_widgetViewId = "widgetViewId"
        const val KEY_displayButtonType = "displayButtonType"
        const val KEY_dataSource = "dataSource"
        const val KEY_requestParams = "requestParams"
        const val KEY_typeKey = "typeKey"
        const val KEY_pageSize = "pageSize"
        const val KEY_dataSourceType = "dataSourceType"

        fun mapperWidgetDetail(
            detailId: Long,
            versionId: Long,
            containerId: Long,
            imgPath: String?,
            widgetTitle: String?,
            widgetDescription: String?,
            widgetViewId: String?,
            widgetViewParam: String?,
            status: Int,
            syncKey: Long,
            displayOrder: Int
        ) = NewWidgetDetailEntity().apply {
            this.detailId = detailId
            this.versionId = versionId
            this.containerId = containerId
            this.imgPath = imgPath ?: ""
            this.widgetTitle = widgetTitle ?: ""
            this.widgetDescription = widgetDescription ?: ""
            this.widgetViewId = widgetViewId ?: ""
            // This goes through the setter, so paramsMap is filled here as well.
            this.widgetViewParam = widgetViewParam ?: ""
            this.status = status
            this.syncKey = syncKey
            this.displayOrder = displayOrder
        }
    }
}
