/*
 * Holds one widget container's fields joined with its version fields, serializable through
 * kotlinx.serialization, plus an optional list of its detail entities. The two companion factories
 * copy flat values into a fresh instance. They replace a null sync key, version id or version code
 * with 0 and a null data source method with 1. They differ only in whether the maximum version
 * code arrives as a Long or an Int. Neither factory fills detailEntityList, so it stays null until
 * it is set separately.
 */
package com.pelnetec.talnenia.entity.home

import com.pelnetec.talnenia.constants.ValidStatus
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

@Serializable
class WidgetContainerCombineEntity {
    var containerId: Long = 0
    var containerKey: String = ""
    var containerTitle: String = ""
    var homeType: Int = 0
    /**
     * New instances count as valid until a status is assigned; both mappers overwrite it with the
     * passed status.
     */
    var status: Int = ValidStatus.Valid.value
    var language: String = ""
    var syncKey: Long = 0
    var displayOrder: Int = 0

    var versionId: Long = 0
    var versionCode: Int = 0
    /**
     * Defaults to 1, the same value both mappers use when dataSourceMethod is null, so an unset
     * source and a null one end up alike.
     */
    var dataSourceMethod: Int = 1
    /**
     * Null means no details are attached; when present it is serialized as a list of
     * NewWidgetDetailEntity.
     */
    var detailEntityList: List<NewWidgetDetailEntity>? = null

    companion object {
        /**
         * Element serializers by descriptor index, built on first use, as
         * WidgetContainerCombineEntitySerializer reads them; only detailEntityList (11) needs one.
         */
        val childSerializers: Array<Lazy<KSerializer<*>>?> =
            arrayOfNulls<Lazy<KSerializer<*>>>(11) + lazy { ListSerializer(NewWidgetDetailEntity.serializer()) }

        /**
         * 映射widget容器数据
         */
        fun mapperWidget(
            containerId: Long,
            containerKey: String,
            containerTitle: String,
            homeType: Int,
            status: Int,
            language: String,
            syncKey: Long?,
            displayOrder: Int,
            versionId: Long?,
            maxVersionCode: Long?,
            dataSourceMethod: Int?
        ): WidgetContainerCombineEntity {
            return WidgetContainerCombineEntity().apply {
                this.containerId = containerId
                this.containerKey = containerKey
                this.containerTitle = containerTitle
                this.homeType = homeType
                this.status = status
                this.language = language
                this.syncKey = syncKey ?: 0
                this.displayOrder = displayOrder
                this.versionId = versionId ?: 0
                // The Long input is narrowed with toInt(); for example 7L gives 7, and null gives
                // 0.
                this.versionCode = maxVersionCode?.toInt() ?: 0
                this.dataSourceMethod = dataSourceMethod ?: 1
            }
        }

        /**
         * 映射widget容器数据2
         */
        fun mapperWidget2(
            containerId: Long,
            containerKey: String,
            containerTitle: String,
            homeType: Int,
            status: Int,
            language: String,
            syncKey: Long?,
            displayOrder: Int,
            versionId: Long?,
            maxVersionCode: Int?,
            dataSourceMethod: Int?
        ): WidgetContainerCombineEntity {
            return WidgetContainerCombineEntity().apply {
                this.containerId = containerId
                this.containerKey = containerKey
                this.containerTitle = containerTitle
                this.homeType = homeType
                this.status = status
                this.language = language
                this.syncKey = syncKey ?: 0
                this.displayOrder = displayOrder
                this.versionId = versionId ?: 0
                // Unlike mapperWidget, the version code already arrives as an Int and is copied
                // without conversion, with null still giving 0.
                this.versionCode = maxVersionCode ?: 0
                this.dataSourceMethod = dataSourceMethod ?: 1
            }
        }

    }
}
