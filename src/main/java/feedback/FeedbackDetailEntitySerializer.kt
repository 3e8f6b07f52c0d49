/*
 * Converts FeedbackDetailEntity to and from a structure of five optional elements: two Long ids,
 * an Int messageType, a String messageText and a Long createTime. deserialize records each element
 * it reads as bit (1 shl index) in bitMask0, then fills a newly constructed entity with decoded
 * values or defaults. serialize skips any element equal to its default when the encoder does not
 * ask for defaults, using the same defaults, so omitted values read back unchanged. messageType is
 * the only element whose default is 1 rather than 0 or "".
 */
package feedback

import com.pelnetec.talnenia.entity.feedback.FeedbackDetailEntity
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

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object FeedbackDetailEntitySerializer : GeneratedSerializer<FeedbackDetailEntity> {
    /**
     * The addElement order fixes indices 0 to 4, which must match childSerializers, the when
     * branches and the mask bits 1 to 16.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.feedback.FeedbackDetailEntity",
        this,
        5
    ).apply {
        addElement("id", true)
        addElement("feedbackId", true)
        addElement("messageType", true)
        addElement("messageText", true)
        addElement("createTime", true)
    }

    /**
     * Serializers are listed in index order; changing a property's type means changing the entry
     * here and the matching decode and encode calls.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            Long.serializer(),
            Long.serializer(),
            Int.serializer(),
            String.serializer(),
            Long.serializer()
        )
    }

    override fun deserialize(decoder: Decoder): FeedbackDetailEntity {
        val descriptor: SerialDescriptor = this.descriptor
        val deserializer_decoder: CompositeDecoder = decoder.beginStructure(descriptor)
        // Example: input with only id and messageText ends with bitMask0 = 1 or 8 = 9, so
        // feedbackId and createTime become 0 and messageType becomes 1.
        var bitMask0 = 0
        var `id$delegate` = 0L;
        var `feedbackId$delegate` = 0L;
        // This 0 is only a holder; a missing messageType is set to 1 below, not 0.
        var `messageType$delegate` = 0;
        var `messageText$delegate`: String = "";
        var `createTime$delegate` = 0L;
        var shouldDecode = true
        while (shouldDecode) {
            // DECODE_DONE ends the loop. Any index other than 0..4 throws UnknownFieldException.
            val elementIndex: Int = deserializer_decoder.decodeElementIndex(descriptor)
            when (elementIndex) {
                CompositeDecoder.DECODE_DONE -> shouldDecode = false
                0 -> {
                    // A repeated id overwrites the earlier value, and the mask bit, once set,
                    // stays set.
                    `id$delegate` = deserializer_decoder.decodeLongElement(descriptor, 0)
                    val j: Int = bitMask0
                    bitMask0 = j or 1
                }

                1 -> {
                    `feedbackId$delegate` = deserializer_decoder.decodeLongElement(descriptor, 1)
                    val j: Int = bitMask0
                    bitMask0 = j or 2
                }

                2 -> {
                    `messageType$delegate` = deserializer_decoder.decodeIntElement(descriptor, 2)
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

                else -> throw UnknownFieldException(elementIndex)
            }
        }
        deserializer_decoder.endStructure(descriptor)
        // Properties are assigned after construction, so the entity needs a no-argument
        // constructor and writable properties.
        val instance: FeedbackDetailEntity = FeedbackDetailEntity()
        if ((bitMask0 and 1) == 0) {
            instance.id = 0L
        } else {
            instance.id = `id$delegate`
        }
        if ((bitMask0 and 2) == 0) {
            instance.feedbackId = 0L
        } else {
            instance.feedbackId = `feedbackId$delegate`
        }
        if ((bitMask0 and 4) == 0) {
            // This default of 1 must match the comparison for messageType in serialize; if they
            // differed, an omitted messageType would read back as a different value.
            instance.messageType = 1
        } else {
            instance.messageType = `messageType$delegate`
        }
        if ((bitMask0 and 8) == 0) {
            instance.messageText = ""
        } else {
            instance.messageText = `messageText$delegate`
        }
        // createTime has no range check, so any decoded Long, including a negative one, is stored
        // as is.
        if ((bitMask0 and 16) == 0) {
            instance.createTime = 0L
        } else {
            instance.createTime = `createTime$delegate`
        }
        return instance
    }

    /**
     * Writes elements in index order. Each element is guarded by a flag that is false only when
     * the encoder declines defaults and the value equals the default.
     */
    override fun serialize(
        encoder: Encoder,
        value: FeedbackDetailEntity
    ) {
        val descriptor: SerialDescriptor = this.descriptor
        val serializer_encoder: CompositeEncoder = encoder.beginStructure(descriptor)
        val `id$delegate` = value.id
        val shouldEncodeId: Boolean
        shouldEncodeId = if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 0)) &&
            `id$delegate` == 0L
        ) {
            false
        } else {
            true
        };
        if (shouldEncodeId) {
            serializer_encoder.encodeLongElement(descriptor, 0, value.id)
        }
        val `feedbackId$delegate` = value.feedbackId
        val shouldEncodeFeedbackId: Boolean
        shouldEncodeFeedbackId =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 1)) &&
                `feedbackId$delegate` == 0L
            ) {
                false
            } else {
                true
            };
        if (shouldEncodeFeedbackId) {
            serializer_encoder.encodeLongElement(descriptor, 1, value.feedbackId)
        }
        val `messageType$delegate` = value.messageType
        val shouldEncodeMessageType: Boolean
        // With an encoder that skips defaults, messageType 1 is left out while messageType 0 is
        // written, because 1 is the default here.
        shouldEncodeMessageType =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 2)) && `messageType$delegate` == 1) {
                false
            } else {
                true
            };
        if (shouldEncodeMessageType) {
            serializer_encoder.encodeIntElement(descriptor, 2, value.messageType)
        }
        val `messageText$delegate` = value.messageText
        val shouldEncodeMessageText: Boolean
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
        // endStructure runs even when every element was skipped, giving an empty structure for an
        // all-default entity.
        serializer_encoder.endStructure(descriptor)
    }
}
