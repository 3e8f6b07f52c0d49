/*
 * Holds one shelf book entry as mutable fields. ShelfBookItemEntitySerializer uses these same
 * defaults as its values for absent fields and as its skip-on-encode values. Equality and hashing
 * look only at itemId and resourceId, so entries that differ in name, progress or status still
 * match in sets and maps. The companion keeps a lazily built list serializer in slot 14 of a
 * 15-slot array, which matches the authorList element index.
 */
package app.shelf.entity

import app.constants.UploadStatus
import app.constants.ValidityStatus
import app.resource.ResourceDownloadInfo
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

@Serializable(with = ShelfBookItemEntitySerializer::class)
class ShelfBookItemEntity {

    var resourceId: String = ""

    var itemId: String = ""

    var resourceTypeId: String = ""

    var resourceName: String = ""

    var cover: String = ""

    /**
     * 是否逻辑删除
     */
    var dataStatus: Int = ValidityStatus.Valid.value

    /**
     * 同步key
     */
    var syncKey: Long = 0

    /**
     * 本地archiveId
     */
    var clientArchiveId: String = ""

    /**
     * -1 is the default progress. The serializer treats -1 as absent in both directions.
     */
    var progress: Int = -1

    var lastVisitTime: Long = 0

    /**
     * 客户端创建时间
     */
    var createTime: Long = 0

    /**
     * 最后更新时间
     */
    var lastUpdateTime: Long = 0

    /**
     * 上传Service状态
     */
    var uploadStatus: Int = UploadStatus.UNDONE.value

    /**
     * Built from resourceId's initial value; the companion's builders set its resourceId with theirs.
     */
    var resourceDownloadInfo: ResourceDownloadInfo = ResourceDownloadInfo(resourceId)

    var authorList: List<String>? = null

    constructor()

    /**
     * Only the identity pair is compared. Changing itemId or resourceId while the entity sits in a
     * hash set or map changes its hash, and lookups then miss it.
     */
    override fun equals(other: Any?): Boolean {
        return (other != null &&
                other is ShelfBookItemEntity &&
                (other.itemId == itemId && other.resourceId == resourceId))
    }

    override fun hashCode(): Int {
        // Hashes the same two fields that equals compares, so equal entities always land in the
        // same bucket.
        return 31 * itemId.hashCode() + resourceId.hashCode()
    }

    companion object {
        /**
         * Only index 14 is filled, and the serializer dereferences only that slot with !!.
         * PUBLICATION mode may let concurrent first reads each build a ListSerializer, but all of
         * them then see one published value.
         */
        @JvmField
        val childSerializers: Array<Lazy<KSerializer<*>>?> = arrayOfNulls<Lazy<KSerializer<*>>>(15).apply {
            set(
                14,
                lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(String.serializer()) })
        }
    }
}
