/*
 * Reads and writes ExceptionDataEntity, five optional fields that describe a recorded error.
 * deserialize tracks in a bit mask which elements appeared and fills a newly constructed entity,
 * using the defaults listed below for anything missing. serialize mirrors this by skipping fields
 * equal to those defaults. The exception is createTime, whose default is a clock reading taken at
 * the moment of each call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.entity

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import com.pelnetec.talnenia.entity.ExceptionType
import com.pelnetec.talnenia.entity.ExceptionDataEntity

/**
 * The defaults here are not zero: errorCode is 1, errorType is ExceptionType.DEFAULT.value,
 * errorMessage is an empty string and createTime is the current clock.
 */
internal object ExceptionDataEntitySerializer : GeneratedSerializer<ExceptionDataEntity> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.ExceptionDataEntity", this, 5).apply {
            // All five elements are optional, so an empty structure still decodes into a complete
            // entity.
            addElement("id", true)
            addElement("errorCode", true)
            addElement("errorType", true)
            addElement("errorMessage", true)
            addElement("createTime", true)
        }

    /**
     * Only errorMessage, at index 3, accepts null.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            IntSerializer,
            IntSerializer,
            IntSerializer,
            StringSerializer.nullable,
            LongSerializer,
        )

    override fun deserialize(decoder: Decoder): ExceptionDataEntity {
        val input = decoder.beginStructure(descriptor)
        // bitMask uses bit 0x1 for id through 0x10 for createTime. The locals' starting values are
        // only placeholders, because the real defaults are chosen from the mask afterwards.
        var bitMask = 0
        var id = 0
        var errorCode = 0
        var errorType = 0
        var errorMessage: String? = null
        var createTime = 0L

        var keepReading = true
        while (keepReading) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> keepReading = false
                0 -> {
                    id = input.decodeIntElement(descriptor, 0)
                    bitMask = bitMask or 0x1
                }
                1 -> {
                    errorCode = input.decodeIntElement(descriptor, 1)
                    bitMask = bitMask or 0x2
                }
                2 -> {
                    errorType = input.decodeIntElement(descriptor, 2)
                    bitMask = bitMask or 0x4
                }
                3 -> {
                    // An explicit null stays null, while an absent key becomes an empty string.
                    errorMessage = input.decodeNullableSerializableElement(descriptor, 3, StringSerializer, errorMessage)
                    bitMask = bitMask or 0x8
                }
                4 -> {
                    createTime = input.decodeLongElement(descriptor, 4)
                    bitMask = bitMask or 0x10
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)

        // Example: input with only errorType 2 sets mask 0x4. The result has errorType 2, id 0,
        // errorCode 1, an empty errorMessage and createTime set to the time of decoding.
        return ExceptionDataEntity().also { result ->
            result.id = if ((bitMask and 0x1) != 0) id else 0
            result.errorCode = if ((bitMask and 0x2) != 0) errorCode else 1
            result.errorType = if ((bitMask and 0x4) != 0) errorType else ExceptionType.DEFAULT.value
            result.errorMessage = if ((bitMask and 0x8) != 0) errorMessage else ""
            // Each decode of input without createTime stamps a new time, so decoding the same text
            // twice can give different values.
            result.createTime = if ((bitMask and 0x10) != 0) createTime else run {
                System.currentTimeMillis()
            }
        }
    }

    override fun serialize(encoder: Encoder, value: ExceptionDataEntity) {
        val createTime = value.createTime
        val id = value.id
        val output = encoder.beginStructure(descriptor)

        if (output.shouldEncodeElementDefault(descriptor, 0) || id != 0) {
            output.encodeIntElement(descriptor, 0, id)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.errorCode != 1) {
            output.encodeIntElement(descriptor, 1, value.errorCode)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.errorType != ExceptionType.DEFAULT.value) {
            output.encodeIntElement(descriptor, 2, value.errorType)
        }
        // A null message differs from the empty string, so it is written as an explicit null.
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.errorMessage != "") {
            output.encodeNullableSerializableElement(descriptor, 3, StringSerializer, value.errorMessage)
        }
        // Unless defaults are forced, createTime is written whenever it differs from the clock
        // read at this instant. A stored value of 1000, for example, is written.
        if (output.shouldEncodeElementDefault(descriptor, 4)) {
            output.encodeLongElement(descriptor, 4, createTime)
        } else {
            if (createTime != System.currentTimeMillis()) {
                output.encodeLongElement(descriptor, 4, createTime)
            }
        }
        output.endStructure(descriptor)
    }
}
