/*
 * Converts FeedbackListItemEntity to and from a structure of six elements: Long feedbackId, Int
 * hasNewMessage and replyCount, String messageText, and Long createTime and lastReplyTime.
 * deserialize reads elements in any order the decoder reports, tracks which ones it saw in
 * bitMask0, and copies either decoded values or defaults into a newly constructed entity.
 * serialize applies the mirror rule, leaving out elements whose value equals that same default
 * unless the encoder requests defaults. The defaults are 0, 0L and "" throughout, and both methods
 * must keep them identical for round trips to hold.
 */
package feedback

import com.pelnetec.talnenia.entity.feedback.FeedbackListItemEntity

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Serializer for FeedbackListItemEntity with six optional elements. Index n maps to mask bit (1 shl n). For
 * example, input with only feedbackId and replyCount gives bitMask0 = 1 or 4 = 5, and the other
 * four fields take defaults.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object FeedbackListItemEntitySerializer : GeneratedSerializer<FeedbackListItemEntity> {
    /**
     * Indices follow the addElement order, from feedbackId at 0 to lastReplyTime at 5; the count 6
     * must equal the number of elements added.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.feedback.FeedbackListItemEntity",
        this,
        6
    ).apply {
        // true marks each element optional, which is why a missing key produces a default rather
        // than a missing-field error.
        addElement("feedbackId", true)
        addElement("hasNewMessage", true)
        addElement("replyCount", true)
        addElement("messageText", true)
        addElement("createTime", true)
        addElement("lastReplyTime", true)
    }

    /**
     * Serializers are listed in descriptor index order. hasNewMessage is an Int here, not a
     * Boolean, so it is decoded with decodeIntElement and input must carry a number for it.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            Long.serializer(),
            Int.serializer(),
            Int.serializer(),
            String.serializer(),
            Long.serializer(),
            Long.serializer()
        )
    }

    override fun deserialize(decoder: Decoder): FeedbackListItemEntity {
        val descriptor: SerialDescriptor = this.descriptor
        val deserializer_decoder: CompositeDecoder = decoder.beginStructure(descriptor)
        // Bits 1, 2, 4, 8, 16 and 32 track elements 0 to 5, so input containing all six gives 63.
        var bitMask0 = 0
        var `feedbackId$delegate` = 0L;
        // The starting values are placeholders; whether they reach the entity depends only on the
        // mask, not on their value.
        var `hasNewMessage$delegate` = 0;
        var `replyCount$delegate` = 0;
        var `messageText$delegate`: String = "";
        var `createTime$delegate` = 0L;
        var `lastReplyTime$delegate` = 0L;
        var shouldDecode = true
        while (shouldDecode) {
            val elementIndex: Int = deserializer_decoder.decodeElementIndex(descriptor)
            // DECODE_DONE ends the loop. Any index other than 0..5 throws UnknownFieldException.
            when (elementIndex) {
                CompositeDecoder.DECODE_DONE -> shouldDecode = false
                0 -> {
                    // A repeated feedbackId overwrites the earlier one; the bit is already set and
                    // stays so.
                    `feedbackId$delegate` = deserializer_decoder.decodeLongElement(descriptor, 0)
                    val j: Int = bitMask0
                    bitMask0 = j or 1
                }

                1 -> {
                    `hasNewMessage$delegate` = deserializer_decoder.decodeIntElement(descriptor, 1)
                    val j: Int = bitMask0
                    bitMask0 = j or 2
                }

                2 -> {
                    `replyCount$delegate` = deserializer_decoder.decodeIntElement(descriptor, 2)
                    val j: Int = bitMask0
                    bitMask0 = j or 4
                }

                3 -> {
                    `messageText$delegate` = deserializer_decoder.decodeStringElement(descriptor, 3)
                    val j: Int = bitMask0
                    bitMask0 = j or 8
                }

                4 -> {
                    `createTime$delegate` = deserializer_decoder.decodeLongElement(descriptor, 4)
                    val j: Int = bitMask0
                    bitMask0 = j or 16
                }

                5 -> {
                    `lastReplyTime$delegate` = deserializer_decoder.decodeLongElement(descriptor, 5)
                    val j: Int = bitMask0
                    bitMask0 = j or 32
                }

                else -> throw UnknownFieldException(elementIndex)
            }
        }
        deserializer_decoder.endStructure(descriptor)
        // Properties are assigned after construction, so a no-argument constructor and writable
        // properties are required. Any value that constructor sets is overwritten here either way.
        val instance: FeedbackListItemEntity = FeedbackListItemEntity()
        if ((bitMask0 and 1) == 0) {
            instance.feedbackId = 0L
        } else {
            instance.feedbackId = `feedbackId$delegate`
        }
        // hasNewMessage and replyCount are stored as decoded with no range check, so negative
        // numbers pass through.
        if ((bitMask0 and 2) == 0) {
            instance.hasNewMessage = 0
        } else {
            instance.hasNewMessage = `hasNewMessage$delegate`
        }
        if ((bitMask0 and 4) == 0) {
            instance.replyCount = 0
        } else {
            instance.replyCount = `replyCount$delegate`
        }
        if ((bitMask0 and 8) == 0) {
            instance.messageText = ""
        } else {
            instance.messageText = `messageText$delegate`
        }
        if ((bitMask0 and 16) == 0) {
            instance.createTime = 0L
        } else {
            instance.createTime = `createTime$delegate`
        }
        if ((bitMask0 and 32) == 0) {
            instance.lastReplyTime = 0L
        } else {
            instance.lastReplyTime = `lastReplyTime$delegate`
        }
        return instance
    }

    /**
     * Writes elements in index order 0 to 5. Each guard is false only when
     * shouldEncodeElementDefault returns false for that index and the value equals its default.
     */
    override fun serialize(
        encoder: Encoder,
        value: FeedbackListItemEntity
    ) {
        val descriptor: SerialDescriptor = this.descriptor
        val serializer_encoder: CompositeEncoder = encoder.beginStructure(descriptor)
        val `feedbackId$delegate` = value.feedbackId
        val shouldEncodeFeedbackId: Boolean
        shouldEncodeFeedbackId =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 0)) &&
                `feedbackId$delegate` == 0L
            ) {
                false
            } else {
                true
            };
        if (shouldEncodeFeedbackId) {
            serializer_encoder.encodeLongElement(descriptor, 0, value.feedbackId)
        }
        val `hasNewMessage$delegate` = value.hasNewMessage
        val shouldEncodeHasNewMessage: Boolean
        // Example: with an encoder that skips defaults, hasNewMessage 0 and replyCount 0 are
        // omitted, and a later read restores both as 0 because their bits stay clear.
        shouldEncodeHasNewMessage =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 1)) && `hasNewMessage$delegate` == 0) {
                false
            } else {
                true
            };
        if (shouldEncodeHasNewMessage) {
            serializer_encoder.encodeIntElement(descriptor, 1, value.hasNewMessage)
        }
        val `replyCount$delegate` = value.replyCount
        val shouldEncodeReplyCount: Boolean
        shouldEncodeReplyCount =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 2)) && `replyCount$delegate` == 0) {
                false
            } else {
                true
            };
        if (shouldEncodeReplyCount) {
            serializer_encoder.encodeIntElement(descriptor, 2, value.replyCount)
        }
        val `messageText$delegate` = value.messageText
        val shouldEncodeMessageText: Boolean
        // An empty messageText is omitted under the same rule, but a single space differs from ""
        // and is written.
        shouldEncodeMessageText =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 3)) && `messageText$delegate` == "") {
                false
            } else {
                true
            };
        if (shouldEncodeMessageText) {
            serializer_encoder.encodeStringElement(descriptor, 3, value.messageText)
        }
        val `createTime$delegate` = value.createTime
        val shouldEncodeCreateTime: Boolean
        shouldEncodeCreateTime =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 4)) &&
                `createTime$delegate` == 0L
            ) {
                false
            } else {
                true
            };
        if (shouldEncodeCreateTime) {
            serializer_encoder.encodeLongElement(descriptor, 4, value.createTime)
        }
        val `lastReplyTime$delegate` = value.lastReplyTime
        val shouldEncodeLastReplyTime: Boolean
        // A lastReplyTime of 0L is omitted like the other zero defaults when the encoder does not
        // encode defaults.
        shouldEncodeLastReplyTime =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 5)) &&
                `lastReplyTime$delegate` == 0L
            ) {
                false
            } else {
                true
            };
        if (shouldEncodeLastReplyTime) {
            serializer_encoder.encodeLongElement(descriptor, 5, value.lastReplyTime)
        }
        // Runs even if all six elements were skipped, so an all-default item can encode as an
        // empty structure.
        serializer_encoder.endStructure(descriptor)
    }
}
