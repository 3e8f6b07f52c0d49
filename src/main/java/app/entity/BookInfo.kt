/*
 * Holds one book record as a mutable serializable class and can fill it from a UserResource. The
 * secondary constructor copies scalar fields across, turning several null strings into empty ones.
 * It also parses four JSON-text fields of the resource into lists through ApiHolder.json. The
 * companion keeps one lazily built serializer for each list property.
 */
package app.entity

import app.api.ApiHolder
import app.library.UserResource
import app.resource.ResourceDownloadInfo
import com.pelnetec.talnenia.entity.store.AuthorEntity as Progress
import com.pelnetec.talnenia.entity.store.CategoryEntity as Publisher
import entity.store.serializers.ResourceAttributeEntity
import com.pelnetec.talnenia.entity.store.TrialTocNodeEntity as Shelf
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable

@Serializable
class BookInfo {
    var bookId: String? = null // 此书本书唯一标识
    var timestamp: Long = 0 // 购买时间戳
    var coverUrl: String? = null // 封面图路径
    var author: String? = null //作者
    var description: String? = null//书籍简介
    var publishDate: String? = null //发布日期
    var category: String? = null // 图书分类
    var subtitle: String? = null //书籍副标题
    var isbn: String? = null //isbn号
    var status = 0 // 书籍 上架状态、类型
    var fileSize: Long = 0
    var layout = 0
    var pageWidth: Int = 0
    var sortOrder: Int = 0
    var lastReadTime: Long = 0 // 排序字段 最近阅读时间
    var scale: Float = 0.0f // 阅读器样式 - 当前字体放大比例
    var brightness: Float = 0.0f // 阅读器样式 - 亮度
    var isFavorite: Boolean = false // 收藏
    var remark: String? = null //备注名
    var chapterList: List<Progress>? = null
    var tagList: List<Publisher>? = null
    var highlightList: List<ResourceAttributeEntity>? = null
    var annotationList: ArrayList<Shelf>? = null
    var readerStyle: ResourceDownloadInfo? = null

    companion object {
        /**
         * Has one slot per property in declaration order, 24 in all. Only slots 19–22 hold
         * serializers: chapterList, tagList, highlightList and annotationList, each built on first
         * access. PUBLICATION mode lets racing threads each build one, but the first published
         * value is kept.
         */
        @JvmField
        val lazySerializers = arrayOf<Lazy<KSerializer<*>>?>(
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(Progress.serializer()) },
            lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(Publisher.serializer()) },
            lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(ResourceAttributeEntity.serializer()) },
            lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(Shelf.serializer()) },
            null,
        )
    }

    /**
     * The no-argument constructor leaves every property at its declared default of null, zero or
     * false.
     */
    constructor()

    /**
     * Maps a UserResource onto this record field by field; the pairings are fixed here. For
     * example, data.orderId becomes timestamp and data.price becomes scale after toFloat.
     */
    constructor(data: UserResource) : this() {
        this.bookId = data.resourceId
        this.timestamp = data.orderId
        this.coverUrl = data.resourceTypeId ?: ""
        this.author = data.abbrName ?: ""

        // attributes is parsed only when present. Its text may also be the JSON literal null,
        // which the nullable serializer turns into a null highlightList.
        data.attributes?.let { attributes ->
            this.highlightList =
                ApiHolder.json.decodeFromString(
                    ListSerializer(ResourceAttributeEntity.serializer()).nullable, attributes
                )
        }

        // stays an empty list when the resource has no authors
        this.chapterList = ArrayList()
        // When authors is present, its parsed value replaces the empty list, and JSON null text
        // leaves chapterList null.
        data.authors?.let { authors ->
            this.chapterList = ApiHolder.json.decodeFromString(
                ListSerializer(Progress.serializer()).nullable,
                authors
            )

        }


        this.description = data.copyright ?: ""
        this.publishDate = data.cover

        this.category = data.description ?: ""

        this.subtitle = data.language ?: ""
        this.isbn = data.name
        this.status = data.status

        this.fileSize = data.orderDate
        this.lastReadTime = data.productId

        this.scale = data.price.toFloat()
        this.brightness = data.originalPrice.toFloat()

        this.layout = data.availableForWdBible

        this.pageWidth = data.trialPercent
        this.sortOrder = data.allowTTS
        // Only a trial flag of exactly 1 sets isFavorite; 0, 2 or any other value gives false.
        this.isFavorite = (data.resourceTrialEnabled == 1)

        this.remark = data.trialUnavailableReason

        // categories must be non-null JSON array text. Otherwise decoding throws: the !! raises
        // NullPointerException, and malformed text raises a serialization exception.
        this.tagList =
            ApiHolder.json.decodeFromString(
                ListSerializer(Publisher.serializer()),
                data.categories!!
            )


        // trialToc has the same requirement, and the decoded list is cast to ArrayList to fit
        // annotationList's declared type.
        this.annotationList = ApiHolder.json.decodeFromString(
            ListSerializer(Shelf.serializer()),
            data.trialToc!!
        ) as ArrayList<Shelf>

        // readerStyle always starts as a ResourceDownloadInfo built from an empty string.
        this.readerStyle = ResourceDownloadInfo("")

    }

}
