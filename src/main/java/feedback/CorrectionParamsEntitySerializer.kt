/*
 * Converts CorrectionParamsEntity to and from any kotlinx.serialization format as a structure of
 * eleven optional elements. The descriptor fixes each element's name and index. childSerializers
 * gives the matching element serializers in that same index order, and deserialize and serialize
 * address elements by those indices. On read, each decoded element sets bit (1 shl index) in
 * bitMask0; after the loop, every field whose bit is clear gets its default of empty string, 0 or
 * null. On write, an element equal to that same default is skipped unless the encoder asks for
 * defaults, so the defaults in both methods must stay in step.
 */
package feedback

import com.pelnetec.talnenia.entity.feedback.CorrectionParamsEntity

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object CorrectionParamsEntitySerializer : GeneratedSerializer<CorrectionParamsEntity> {
    /**
     * Element indices come from the order of the addElement calls below, so resourceId is 0 and
     * textContext is 10. Reordering or inserting an element shifts every index and bit used in
     * deserialize and serialize. The count of 11 passed here must equal the number of addElement
     * calls.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.feedback.CorrectionParamsEntity",
        this,
        11
    ).apply {
        // The second argument marks the element optional, so a format may leave it out and
        // deserialize fills in the default instead of failing; all eleven elements here are marked
        // optional.
        addElement("resourceId", true)
        addElement("fileId", true)
        addElement("pagePath", true)
        addElement("summary", true)
        addElement("bookName", true)
        addElement("chapterName", true)
        addElement("wordStartOffset", true)
        addElement("wordEndOffset", true)
        // The serial names tagIds and readType differ from the properties they fill, tagIdList and
        // readTypeList, so input keys must use the serial names.
        addElement("tagIds", true)
        addElement("readType", true)
        addElement("textContext", true)
    }

    /**
     * Returns one serializer per element in descriptor index order. Entries 8 and 9 come from
     * CorrectionParamsEntity.lazySerializers at the same indices and are wrapped with nullable, so
     * an explicit null is accepted for tagIds and readType.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val _childSerializers = CorrectionParamsEntity.lazySerializers
        return arrayOf<KSerializer<*>>(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            Int.serializer(),
            Int.serializer(),
            (_childSerializers[8].value as KSerializer<Any>).nullable,
            (_childSerializers[9].value as KSerializer<Any>).nullable,
            CorrectionTextContextEntitySerializer.nullable
        )
    }

    /**
     * Reads elements in whatever order the decoder reports them and records each seen index in
     * bitMask0. It then builds the entity with its no-argument constructor and assigns each
     * property either the decoded value or the default. Example: input holding only fileId and
     * wordEndOffset ends with bitMask0 = 2 or 128 = 130, so those two fields take decoded values
     * and the other nine get "", 0 or null.
     */
    override fun deserialize(decoder: Decoder): CorrectionParamsEntity {
        val descriptor: SerialDescriptor = this.descriptor
        val deserializer_decoder: CompositeDecoder = decoder.beginStructure(descriptor)
        val _childSerializers = CorrectionParamsEntity.lazySerializers
        // Bit n is 1 shl n; the eleven elements use bits 1 through 1024, so one Int holds them
        // all.
        var bitMask0 = 0
        // These locals only hold decoded values; their starting values never reach the entity,
        // because the mask checks below choose the default for any element that was not read.
        var `resourceId$delegate`: String = "";
        var `fileId$delegate`: String = "";
        var `pagePath$delegate`: String = "";
        var `summary$delegate`: String = "";
        var `bookName$delegate`: String = "";
        var `chapterName$delegate`: String = "";
        var `wordStartOffset$delegate` = 0;
        var `wordEndOffset$delegate` = 0;
        var `tagIds$delegate`: Any? = null;
        var `readType$delegate`: Any? = null;
        var `textContext$delegate`: CorrectionTextContextEntity? = null;
        var shouldDecode = true
        // The loop ends only on DECODE_DONE, and any index outside 0..10 throws
        // UnknownFieldException. If a format reports the same index twice, the later value
        // overwrites the earlier one and the bit stays set.
        while (shouldDecode) {
            val elementIndex: Int = deserializer_decoder.decodeElementIndex(descriptor)
            when (elementIndex) {
                CompositeDecoder.DECODE_DONE -> shouldDecode = false
                0 -> {
                    `resourceId$delegate` = deserializer_decoder.decodeStringElement(descriptor, 0)
                    val j: Int = bitMask0
                    bitMask0 = j or 1
                }

                1 -> {
                    `fileId$delegate` = deserializer_decoder.decodeStringElement(descriptor, 1)
                    val j: Int = bitMask0
                    bitMask0 = j or 2
                }

                2 -> {
                    `pagePath$delegate` = deserializer_decoder.decodeStringElement(descriptor, 2)
                    val j: Int = bitMask0
                    bitMask0 = j or 4
                }

                3 -> {
                    `summary$delegate` = deserializer_decoder.decodeStringElement(descriptor, 3)
                    val j: Int = bitMask0
                    bitMask0 = j or 8
                }

                4 -> {
                    `bookName$delegate` = deserializer_decoder.decodeStringElement(descriptor, 4)
                    val j: Int = bitMask0
                    bitMask0 = j or 16
                }

                5 -> {
                    `chapterName$delegate` = deserializer_decoder.decodeStringElement(descriptor, 5)
                    val j: Int = bitMask0
                    bitMask0 = j or 32
                }

                6 -> {
                    `wordStartOffset$delegate` = deserializer_decoder.decodeIntElement(descriptor, 6)
                    val j: Int = bitMask0
                    bitMask0 = j or 64
                }

                7 -> {
                    `wordEndOffset$delegate` = deserializer_decoder.decodeIntElement(descriptor, 7)
                    val j: Int = bitMask0
                    bitMask0 = j or 128
                }

                8 -> {
                    // The value decoded so far is passed as the previous value. An explicit null
                    // in the input still sets bit 256 and gives the same null result as a missing
                    // element.
                    `tagIds$delegate` = deserializer_decoder.decodeNullableSerializableElement<Any>(
                        descriptor, 8,
                        _childSerializers[8].value as DeserializationStrategy<Any?>, `tagIds$delegate`
                    )
                    val j: Int = bitMask0
                    bitMask0 = j or 256
                }

                9 -> {
                    `readType$delegate` = deserializer_decoder.decodeNullableSerializableElement<Any>(
                        descriptor, 9,
                        _childSerializers[9].value as DeserializationStrategy<Any?>, `readType$delegate`
                    )
                    val j: Int = bitMask0
                    bitMask0 = j or 512
                }

                10 -> {
                    // Nested contexts go through CorrectionTextContextEntitySerializer, which
                    // requires selectedText, so a textContext object without it makes the whole
                    // decode fail.
                    `textContext$delegate` = deserializer_decoder.decodeNullableSerializableElement(
                        descriptor,
                        10,
                        CorrectionTextContextEntitySerializer,
                        `textContext$delegate`
                    )
                    val j: Int = bitMask0
                    bitMask0 = j or 1024
                }

                else -> throw UnknownFieldException(elementIndex)
            }
        }
        // endStructure follows the loop and comes before the entity is built, so the decoder
        // finishes the structure before any property is assigned.
        deserializer_decoder.endStructure(descriptor)
        // The entity is built empty and then filled property by property, so its properties must
        // be settable, and the defaults chosen below must match the comparisons in serialize.
        val instance: CorrectionParamsEntity = CorrectionParamsEntity()
        if ((bitMask0 and 1) == 0) {
            instance.resourceId = ""
        } else {
            instance.resourceId = `resourceId$delegate`
        }
        if ((bitMask0 and 2) == 0) {
            instance.fileId = ""
        } else {
            instance.fileId = `fileId$delegate`
        }
        if ((bitMask0 and 4) == 0) {
            instance.pagePath = ""
        } else {
            instance.pagePath = `pagePath$delegate`
        }
        if ((bitMask0 and 8) == 0) {
            instance.summary = ""
        } else {
            instance.summary = `summary$delegate`
        }
        if ((bitMask0 and 16) == 0) {
            instance.bookName = ""
        } else {
            instance.bookName = `bookName$delegate`
        }
        if ((bitMask0 and 32) == 0) {
            instance.chapterName = ""
        } else {
            instance.chapterName = `chapterName$delegate`
        }
        if ((bitMask0 and 64) == 0) {
            instance.wordStartOffset = 0
        } else {
            instance.wordStartOffset = `wordStartOffset$delegate`
        }
        if ((bitMask0 and 128) == 0) {
            instance.wordEndOffset = 0
        } else {
            instance.wordEndOffset = `wordEndOffset$delegate`
        }
        // The decoded list arrives as Any? and is cast to ArrayList<Long>? here and to
        // ArrayList<String>? below, so the serializers at lazySerializers indices 8 and 9 must
        // produce those list types.
        if ((bitMask0 and 256) == 0) {
            instance.tagIdList = null
        } else {
            instance.tagIdList = `tagIds$delegate` as ArrayList<Long>?
        }
        if ((bitMask0 and 512) == 0) {
            instance.readTypeList = null
        } else {
            instance.readTypeList = `readType$delegate` as ArrayList<String>?
        }
        if ((bitMask0 and 1024) == 0) {
            instance.textContext = null
        } else {
            instance.textContext = `textContext$delegate`
        }
        return instance
    }

    /**
     * Writes elements in index order 0 to 10. Each of elements 0 to 9 is skipped when it equals
     * the default used by deserialize and shouldEncodeElementDefault returns false for it;
     * otherwise it is written. Example: with resourceId "" and an encoder that does not encode
     * defaults, element 0 is left out, and reading the output back still gives "".
     */
    override fun serialize(
        encoder: Encoder,
        value: CorrectionParamsEntity
    ) {
        val descriptor: SerialDescriptor = this.descriptor
        val serializer_encoder: CompositeEncoder = encoder.beginStructure(descriptor)
        // Looked up once per call; entries 8 and 9 serialize tagIdList and readTypeList.
        val _childSerializers = CorrectionParamsEntity.lazySerializers
        val `resourceId$delegate` = value.resourceId
        val shouldEncodeResourceId: Boolean
        // The flag is true when the encoder wants defaults or the value differs from "", so a
        // non-empty resourceId is always written.
        shouldEncodeResourceId =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 0)) && `resourceId$delegate` == "") {
                false
            } else {
                true
            };
        if (shouldEncodeResourceId) {
            serializer_encoder.encodeStringElement(descriptor, 0, value.resourceId)
        }
        val `fileId$delegate` = value.fileId
        val shouldEncodeFileId: Boolean
        shouldEncodeFileId =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 1)) && `fileId$delegate` == "") {
                false
            } else {
                true
            };
        if (shouldEncodeFileId) {
            serializer_encoder.encodeStringElement(descriptor, 1, value.fileId)
        }
        val `pagePath$delegate` = value.pagePath
        val shouldEncodePagePath: Boolean
        shouldEncodePagePath =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 2)) && `pagePath$delegate` == "") {
                false
            } else {
                true
            };
        if (shouldEncodePagePath) {
            serializer_encoder.encodeStringElement(descriptor, 2, value.pagePath)
        }
        val `summary$delegate` = value.summary
        val shouldEncodeSummary: Boolean
        shouldEncodeSummary =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 3)) && `summary$delegate` == "") {
                false
            } else {
                true
            };
        if (shouldEncodeSummary) {
            serializer_encoder.encodeStringElement(descriptor, 3, value.summary)
        }
        val `bookName$delegate` = value.bookName
        val shouldEncodeBookName: Boolean
        shouldEncodeBookName =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 4)) && `bookName$delegate` == "") {
                false
            } else {
                true
            };
        if (shouldEncodeBookName) {
            serializer_encoder.encodeStringElement(descriptor, 4, value.bookName)
        }
        val `chapterName$delegate` = value.chapterName
        val shouldEncodeChapterName: Boolean
        shouldEncodeChapterName =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 5)) && `chapterName$delegate` == "") {
                false
            } else {
                true
            };
        if (shouldEncodeChapterName) {
            serializer_encoder.encodeStringElement(descriptor, 5, value.chapterName)
        }
        val `wordStartOffset$delegate` = value.wordStartOffset
        val shouldEncodeWordStartOffset: Boolean
        // Zero is the default offset; with an encoder that skips defaults, a wordStartOffset of 0
        // is not written and reads back as 0.
        shouldEncodeWordStartOffset =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 6)) && `wordStartOffset$delegate` == 0) {
                false
            } else {
                true
            };
        if (shouldEncodeWordStartOffset) {
            serializer_encoder.encodeIntElement(descriptor, 6, value.wordStartOffset)
        }
        val `wordEndOffset$delegate` = value.wordEndOffset
        val shouldEncodeWordEndOffset: Boolean
        shouldEncodeWordEndOffset =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 7)) && `wordEndOffset$delegate` == 0) {
                false
            } else {
                true
            };
        if (shouldEncodeWordEndOffset) {
            serializer_encoder.encodeIntElement(descriptor, 7, value.wordEndOffset)
        }
        val `tagIds$delegate` = value.tagIdList
        val shouldEncodeTagIds: Boolean
        // A non-null list, even an empty one, is always written; only null can be skipped.
        shouldEncodeTagIds =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 8)) && `tagIds$delegate` == null) {
                false
            } else {
                true
            };
        if (shouldEncodeTagIds) {
            serializer_encoder.encodeNullableSerializableElement(
                descriptor, 8,
                _childSerializers[8].value as KSerializer<Any>, value.tagIdList
            )
        }
        val `readType$delegate` = value.readTypeList
        val shouldEncodeReadType: Boolean
        shouldEncodeReadType =
            if (!(serializer_encoder.shouldEncodeElementDefault(descriptor, 9)) && `readType$delegate` == null) {
                false
            } else {
                true
            };
        if (shouldEncodeReadType) {
            serializer_encoder.encodeNullableSerializableElement(
                descriptor, 9,
                _childSerializers[9].value as KSerializer<Any>, value.readTypeList
            )
        }
        // textContext is written only when non-null and does not consult
        // shouldEncodeElementDefault, so a null textContext is left out even when the encoder asks
        // for defaults.
        if (value.textContext != null) {
            serializer_encoder.encodeNullableSerializableElement(
                descriptor, 10,
                CorrectionTextContextEntitySerializer, value.textContext
            )
        }
        // Closes the structure after all the optional writes; it runs whether or not any element
        // was written, so an entity holding only defaults can encode as an empty structure.
        serializer_encoder.endStructure(descriptor)
    }
}
