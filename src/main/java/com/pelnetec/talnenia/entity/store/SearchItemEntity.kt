/*
 * Models a serializable search-history entry whose keyword text is exposed through
 * IStringInterface. mapperSearch builds one from nullable fields and replaces a null id or null
 * keywords with empty strings.
 */
package com.pelnetec.talnenia.entity.store

import io.ktor.util.date.getTimeMillis
import com.pelnetec.talnenia.entity.base.IStringInterface
import kotlinx.serialization.Serializable

@Serializable
class SearchItemEntity: IStringInterface {
    var searchId: String = ""
    var keyWords: String = ""
    /**
     * Both timestamps default to the clock time at construction, and mapperSearch then overwrites
     * them with the values passed in.
     */
    var createTime: Long = getTimeMillis()
    var updateTime: Long = getTimeMillis()

    companion object {
        /**
         * 映射为 SearchItemEntity 数据模型
         */
        fun mapperSearch(
            searchId: String?, keywords: String?, createTime: Long, updateTime: Long
        ): SearchItemEntity {
            val entity = SearchItemEntity()
            entity.searchId = searchId ?: ""
            entity.keyWords = keywords ?: ""
            entity.createTime = createTime
            entity.updateTime = updateTime
            return entity
        }
    }

    override fun getText(): String {
        return keyWords
    }
}
