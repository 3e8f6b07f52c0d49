/*
 * Serializable model for saving feedback, with mutable defaulted properties; two of them are
 * written under different JSON keys.
 */
package com.pelnetec.talnenia.entity.feedback

import com.pelnetec.talnenia.constants.EntranceType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.KSerializer

@Serializable
class FeedbackSaveEntity {
    var feedbackId: Long = 0L//反馈id
    /**
     * Defaults to the type code of EntranceType.FROM_USER.
     */
    var entrance: Int = EntranceType.FROM_USER.type//反馈类型
    /**
     * Encoded under the key tagIds instead of the property name.
     */
    @SerialName("tagIds")
    var tagIdList: ArrayList<Long> = arrayListOf()
    var messageText: String = ""
    @SerialName("readType")
    var readTypeList: ArrayList<String> = ArrayList()//阅读设置

    /**
     * Index order follows the property order, so index 3 gives String.serializer() for
     * messageText; each serializer is built only on first access.
     */
    companion object {
        /** Element serializers by index, read by feedback.FeedbackSaveEntitySerializer (tagIds at 2, readType at 4). */
        val lazySerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { Long.serializer() }, lazy { Int.serializer() }, lazy { ListSerializer(Long.serializer()) },
            lazy { String.serializer() }, lazy { ListSerializer(String.serializer()) },
        )
    }
}
