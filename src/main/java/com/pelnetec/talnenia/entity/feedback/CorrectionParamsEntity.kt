/*
 * Holds the parameters of a correction report as a serializable object: where the selection lies
 * (resource, file, page, book, chapter, word offsets), the selected text and translation, the
 * chosen tag ids and read types, and optional surrounding context. String fields start empty,
 * offsets at 0 and the optional fields at null. The companion keeps lazily built element
 * serializers by position for feedback.CorrectionParamsEntitySerializer.
 */
package com.pelnetec.talnenia.entity.feedback

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.KSerializer

@Serializable
class CorrectionParamsEntity {
    /**资源id**/
    var resourceId: String = ""
    var fileId: String = ""
    var pagePath: String = ""
    var summary: String = ""
    var bookName: String = ""
    var chapterName: String = ""
    /**
     * Start and end word offsets of the selection; both stay 0 unless set.
     */
    var wordStartOffset: Int = 0
    var wordEndOffset: Int = 0
    //标签（多选）
    @SerialName("tagIds")
    var tagIdList: ArrayList<Long>? = null
    @SerialName("readType")
    var readTypeList: ArrayList<String>? = null
    var selectedVerse: String? = null
    var selectedVerseBookId: String? = null
    var selectedText: String = ""
    var selectedTranslationCode: String = ""
    /** The selected text with up to 60 characters of context on either side. */
    var textContext: feedback.CorrectionTextContextEntity? = null

    /**
     * Each entry builds its serializer only on first access, and reordering entries would shift
     * the indices the serializer reads.
     */
    companion object {
        /** Element serializers by index, read by feedback.CorrectionParamsEntitySerializer (tagIds at 8, readType at 9). */
        val lazySerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { String.serializer() }, lazy { String.serializer() }, lazy { String.serializer() },
            lazy { String.serializer() }, lazy { String.serializer() }, lazy { String.serializer() },
            lazy { Int.serializer() }, lazy { Int.serializer() },
            lazy { ListSerializer(Long.serializer()) }, lazy { ListSerializer(String.serializer()) },
            lazy { feedback.CorrectionTextContextEntitySerializer },
        )
    }
}
