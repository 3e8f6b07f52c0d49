/*
 * Converts FeedbackSaveEntity to and from a structure of five optional elements: Long feedbackId,
 * Int entrance, a tag id list, String messageText and a read type list. The two list serializers
 * come from FeedbackSaveEntity.lazySerializers at indices 2 and 4, and childSerializers,
 * deserialize and serialize all use them. deserialize marks each element it reads in bitMask0 and
 * fills a fresh entity, giving absent elements defaults. serialize omits elements equal to those
 * defaults unless the encoder requests defaults. Here the list defaults are new empty ArrayLists
 * and the entrance default is ChargeSource.FROM_USER.type.
 */
package feedback

import com.pelnetec.talnenia.entity.feedback.FeedbackSaveEntity

import app.constants.ChargeSource
import kotlinx.serialization.DeserializationStrategy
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
object FeedbackSaveEntitySerializer : GeneratedSerializer<FeedbackSaveEntity> {
    /**
     * The addElement order fixes indices 0 to 4 and mask bits 1 to 16; tagIds and readType are the
     * serial names for tagIdList and readTypeList.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.feedback.FeedbackSaveEntity",
        this,
        5
    ).apply {
        addElement("feedbackId", true)
        addElement("entrance", true)
        addElement("tagIds", true)
        addElement("messageText", true)
        addElement("readType", true)
    }

    /**
     * The list entries are used as given, without a nullable wrapper, while the Long, Int and
     * String entries fix the primitive element types.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val _childSerializers = FeedbackSaveEntity.lazySerializers
        return arrayOf<KSerializer<*>>(
            Long.serializer(),
            Int.serializer(),
            _childSerializers[2].value as KSerializer<*>,
            String.serializer(),
            _childSerializers[4].value as KSerializer<*>
        )
    }

    override fun deserialize(decoder: Decoder): FeedbackSaveEntity {
        val descriptor: SerialDescriptor = this.descriptor
        val deserializer_decoder: CompositeDecoder = decoder.beginStructure(descriptor)
        val _childSerializers = FeedbackSaveEntity.lazySerializers
        // Example: input with only feedbackId and readType gives bitMask0 = 1 or 16 = 17. entrance
        // then becomes ChargeSource.FROM_USER.type, tagIdList a new empty ArrayList, and
        // messageText "".
        var bitMask0 = 0
        var `feedbackId$delegate` = 0L;
        var `entrance$delegate` = 0;
        var `tagIds$delegate`: Any? = null;
        var `messageText$delegate`: String = "";
        var `readType$delegate`: Any? = null;
        var shouldDecode = true
        while (shouldDecode) {
            val elementIndex: Int = deserializer_decoder.decodeElementIndex(descriptor)
            when (elementIndex) {
                CompositeDecoder.DECODE_DONE -> shouldDecode = false
                0 -> {
                    `feedbackId$delegate` = deserializer_decoder.decodeLongElement(descriptor, 0)
                    val j: Int = bitMask0
                    bitMask0 = j or 1
                }

                1 -> {
                    `entrance$delegate` = deserializer_decoder.decodeIntElement(descriptor, 1)
                    val j: Int = bitMask0
                    bitMask0 = j or 2
                }

                2 -> {
                    // Uses the non-nullable decode call and passes the value decoded so far as the
                    // previous value.
                    `tagIds$delegate` = deserializer_decoder.decodeSerializableElement<Any?>(
                        descriptor, 2,
                        _childSerializers[2].value as DeserializationStrategy<Any?>, `tagIds$delegate`
                    )
                    val j: Int = bitMask0
                    bitMask0 = j or 4
                }

                3 -> {
                    `messageText$delegate` = deserializer_decoder.decodeStringElement(descriptor, 3)
                    val j: Int = bitMask0
                    bitMask0 = j or 8
                }

                4 -> {
                    `readType$delegate` = deserializer_decoder.decodeSerializableElement<Any?>(
                        descriptor, 4,
                        _childSerializers[4].value as DeserializationStrategy<Any?>, `readType$delegate`
                    )
                    val j: Int = bitMask0
                    bitMask0 = j or 16
                }

                else -> throw UnknownFieldException(elementIndex)
            }
        }
        deserializer_decoder.endStructure(descriptor)
        val instance: FeedbackSaveEntity = FeedbackSaveEntity()
        if ((bitMask0 and 1) == 0) {
            instance.feedbackId = 0L
        } else {
            instance.feedbackId = `feedbackId$delegate`
        }
        if ((bitMask0 and 2) == 0) {
            // This default must stay equal to the value compared for entrance in serialize, so an
            // omitted entrance reads back unchanged.
            instance.entrance = ChargeSource.FROM_USER.type
        } else {
            instance.entrance = `entrance$delegate`
        }
        if ((bitMask0 and 4) == 0) {
            // Each absent list gets its own new ArrayList, so two decoded entities never share a
            // default list instance.
            instance.tagIdList = ArrayList()
        } else {
            // The cast requires the index-2 serializer to yield an ArrayList<Long>; readTypeList
            // below likewise needs an ArrayList<String>.
            instance.tagIdList = `tagIds$delegate` as ArrayList<Long>
        }
        if ((bitMask0 and 8) == 0) {
            instance.messageText = ""
        } else {
            instance.messageText = `messageText$delegate`
        }
        if ((bitMask0 and 16) == 0) {
            instance.readTypeList = ArrayList()
        } else {
            instance.readTypeList = `readType$delegate` as ArrayList<String>
        }
        return instance
    }

    /**
     * Writes the five elements in index order. Each is skipped only when
     * shouldEncodeElementDefault is false for its index and the value equals the default that
     * deserialize would supply.
     */
    override fun serialize(encoder: Encoder, value: FeedbackSaveEntity) {
        val descriptor: SerialDescriptor = this.descriptor
        val serializer_encoder: CompositeEncoder = encoder.beginStructure(descriptor)
        val _childSerializers = FeedbackSaveEntity.lazySerializers
        val `feedbackId$delegate` = value.feedbackId
        val shouldEncodeFeedbackId: Boolean
        shouldEncodeFeedbackId =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 0)) && `feedbackId$delegate` == 0L) {
                false
            } else {
                true
            };
        if (shouldEncodeFeedbackId) {
            serializer_encoder.encodeLongElement(descriptor, 0, value.feedbackId)
        }
        val `entrance$delegate` = value.entrance
        val shouldEncodeEntrance: Boolean
        // With an encoder that skips defaults, an entrance equal to ChargeSource.FROM_USER.type is
        // omitted and any other entrance is written.
        shouldEncodeEntrance =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 1)) && `entrance$delegate` == ChargeSource.FROM_USER.type) {
                false
            } else {
                true
            };
        if (shouldEncodeEntrance) {
            serializer_encoder.encodeIntElement(descriptor, 1, value.entrance)
        }
        val `tagIds$delegate` = value.tagIdList
        val shouldEncodeTagIds: Boolean
        // The list is tested for emptiness, not identity, so any empty list is omitted when
        // defaults are skipped and reads back as a new empty ArrayList.
        shouldEncodeTagIds =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 2)) && `tagIds$delegate`.isEmpty()) {
                false
            } else {
                true
            };
        if (shouldEncodeTagIds) {
            // The list is passed to the serializer taken from lazySerializers at index 2, which is
            // typed as KSerializer<Any?> so it accepts the list.
            serializer_encoder.encodeSerializableElement(
                descriptor, 2, _childSerializers[2].value as KSerializer<Any?>,
                value.tagIdList
            )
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
        val `readType$delegate` = value.readTypeList
        val shouldEncodeReadType: Boolean
        shouldEncodeReadType =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 4)) && `readType$delegate`.isEmpty()) {
                false
            } else {
                true
            };
        if (shouldEncodeReadType) {
            serializer_encoder.encodeSerializableElement(
                descriptor, 4, _childSerializers[4].value as KSerializer<Any?>,
                value.readTypeList
            )
        }
        // Closes the structure even if all five elements were skipped.
        serializer_encoder.endStructure(descriptor)
    }
}
