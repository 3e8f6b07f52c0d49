/*
 * Converts DeviceInfoData to and from any kotlinx.serialization format as a structure of nine
 * required strings. serialize writes the fields under indices 0 to 8. deserialize reads elements
 * in whatever order the decoder yields them and records each one in a bit mask. It builds the
 * object only when all nine bits are set. The descriptor names those indices and marks none
 * optional, so its element order must stay in step with both methods and with childSerializers.
 */
package analytics

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * The opt-in is needed because GeneratedSerializer, the plugin descriptor and
 * throwMissingFieldException are internal or experimental library APIs.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object DeviceInfoDataSerializer : GeneratedSerializer<DeviceInfoData> {
    /**
     * Each string goes to the index its name holds in the descriptor; reordering either side makes
     * formats pair names with the wrong values.
     */
    override fun serialize(encoder: Encoder, value: DeviceInfoData) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.deviceId)
            encodeStringElement(descriptor, 1, value.localeCode)
            encodeStringElement(descriptor, 2, value.localeCountry)
            encodeStringElement(descriptor, 3, value.localeLanguage)
            encodeStringElement(descriptor, 4, value.make)
            encodeStringElement(descriptor, 5, value.model)
            encodeStringElement(descriptor, 6, value.platformName)
            encodeStringElement(descriptor, 7, value.platformVersion)
            encodeStringElement(descriptor, 8, value.timezone)
        }
    }

    override fun deserialize(decoder: Decoder): DeviceInfoData {
        // Each field starts null and is filled when its element arrives, since the decoder may
        // deliver elements in any order.
        var deviceId: String? = null
        var localeCode: String? = null
        var localeCountry: String? = null
        var localeLanguage: String? = null
        var make: String? = null
        var model: String? = null
        var platformName: String? = null
        var platformVersion: String? = null
        var timezone: String? = null
        // Bit n is set once element n is read; a repeated element overwrites its local and sets
        // the same bit again.
        var flags = 0b0_0000_0000

        decoder.decodeStructure(descriptor) {
            loop@ while (true) {
                // Indices outside 0..8 are rejected with UnknownFieldException rather than
                // skipped.
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        deviceId = decodeStringElement(descriptor, 0)
                        flags = flags or 0b0_0000_0001
                    }
                    1 -> {
                        localeCode = decodeStringElement(descriptor, 1)
                        flags = flags or 0b0_0000_0010
                    }
                    2 -> {
                        localeCountry = decodeStringElement(descriptor, 2)
                        flags = flags or 0b0_0000_0100
                    }
                    3 -> {
                        localeLanguage = decodeStringElement(descriptor, 3)
                        flags = flags or 0b0_0000_1000
                    }
                    4 -> {
                        make = decodeStringElement(descriptor, 4)
                        flags = flags or 0b0_0001_0000
                    }
                    5 -> {
                        model = decodeStringElement(descriptor, 5)
                        flags = flags or 0b0_0010_0000
                    }
                    6 -> {
                        platformName = decodeStringElement(descriptor, 6)
                        flags = flags or 0b0_0100_0000
                    }
                    7 -> {
                        platformVersion = decodeStringElement(descriptor, 7)
                        flags = flags or 0b0_1000_0000
                    }
                    8 -> {
                        timezone = decodeStringElement(descriptor, 8)
                        flags = flags or 0b1_0000_0000
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // All nine elements must have been read
        if ((flags and 0b1_1111_1111) != 0b1_1111_1111) {
            // For example, if only deviceId and timezone arrived, flags is 0b1_0000_0001, which
            // differs from the mask, so the exception is thrown for the seven elements whose bits
            // are clear.
            throwMissingFieldException(flags, 0b1_1111_1111, descriptor)
        }

        // The non-null assertions cannot fail here, because every bit being set means every local
        // was assigned.
        return DeviceInfoData(
            deviceId = deviceId!!,
            localeCode = localeCode!!,
            localeCountry = localeCountry!!,
            localeLanguage = localeLanguage!!,
            make = make!!,
            model = model!!,
            platformName = platformName!!,
            platformVersion = platformVersion!!,
            timezone = timezone!!
        )
    }

    /**
     * Element order fixes the indices 0 to 8 used above, false marks each element as required, and
     * the count 9 must match the number of addElement calls.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.analytics.DeviceInfoData", this, 9).apply {
            addElement("deviceId", false)
            addElement("localeCode", false)
            addElement("localeCountry", false)
            addElement("localeLanguage", false)
            addElement("make", false)
            addElement("model", false)
            addElement("platformName", false)
            addElement("platformVersion", false)
            addElement("timezone", false)
        }
    /**
     * Supplies one String serializer per element, in descriptor order.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer()
        )
    }
}
