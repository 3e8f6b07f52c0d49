/*
 * Maps an UpgradeEntity to and from a keyed structure of eleven optional elements, one per
 * property, with the key names taken from the descriptor. Index order must agree across the
 * descriptor, childSerializers, the when branches of deserialize and the checks in serialize.
 * Decoding gathers values into locals and a presence mask, then fills absent keys with defaults,
 * among them the current time for lastUpdateTime and "1.00" for versionName. Encoding omits values
 * equal to those same defaults unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.entity

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import com.pelnetec.talnenia.entity.UpgradeEntity

object UpgradeEntitySerializer : GeneratedSerializer<UpgradeEntity> {
    /**
     * Eleven elements, indices 0 to 10, all optional; the count must match the number of
     * addElement calls that follow.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.UpgradeEntity", this, 11).apply {
            addElement("appKey", true)
            addElement("fileId", true)
            addElement("isUrl", true)
            addElement("filePath", true)
            addElement("lastUpdateTime", true)
            addElement("status", true)
            addElement("versionCode", true)
            addElement("versionDescription", true)
            addElement("versionId", true)
            addElement("versionName", true)
            addElement("updateType", true)
        }

    /**
     * Only indices 3 and 9, filePath and versionName, accept null; every other element is a plain
     * string, Int or Long.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = StringSerializer
        val nullableStringSerializer = stringSerializer.nullable

        return arrayOf(
            stringSerializer, // appKey
            stringSerializer, // fileId
            IntSerializer, // isUrl
            nullableStringSerializer, // filePath
            LongSerializer, // lastUpdateTime
            IntSerializer, // status
            IntSerializer, // versionCode
            stringSerializer, // versionDescription
            LongSerializer, // versionId
            stringSerializer.nullable, // versionName
            IntSerializer, // updateType
        )
    }

    /**
     * Reads indices until DECODE_DONE, marking each one in bitField, then closes the structure and
     * builds the entity; any index outside 0 to 10 throws UnknownFieldException.
     */
    override fun deserialize(decoder: Decoder): UpgradeEntity {
        val serialDescriptor = this.descriptor
        val output = decoder.beginStructure(serialDescriptor)

        // Most locals begin at their absent-key defaults; filePath and versionName begin at null
        // and lastUpdateTime at 0L, which differ from the defaults applied when those keys are
        // absent.
        var appKey = ""
        var fileId: String = ""
        var isUrl: Int = 0
        var filePath: String? = null
        var lastUpdateTime = 0L
        var status: Int = 0
        var versionCode: Int = 0
        var versionDescription: String = ""
        var versionId = 0L
        var versionName: String? = null
        var updateType: Int = 0

        // Bit n marks index n as seen; an input with only appKey and versionName leaves 0x00000001
        // or 0x00000200, which is 0x00000201.
        var bitField = 0
        var shouldContinue = true
        while (shouldContinue) {
            when (val index = output.decodeElementIndex(serialDescriptor)) {
                CompositeDecoder.DECODE_DONE -> {
                    // DECODE_DONE is the decoder's signal that no elements remain.
                    shouldContinue = false
                }

                0 -> {
                    bitField = bitField or 0x00000001
                    appKey = output.decodeStringElement(serialDescriptor, index)
                }

                1 -> {
                    bitField = bitField or 0x00000002
                    fileId = output.decodeStringElement(serialDescriptor, index)
                }

                2 -> {
                    bitField = bitField or 0x00000004
                    isUrl = output.decodeIntElement(serialDescriptor, index)
                }

                3 -> {
                    bitField = bitField or 0x00000008
                    // An explicit null is kept as null, unlike an absent key, which becomes ""
                    // below.
                    filePath =
                        output.decodeNullableSerializableElement(
                            serialDescriptor,
                            index,
                            StringSerializer,
                            filePath,
                        )
                }

                4 -> {
                    bitField = bitField or 0x00000010
                    lastUpdateTime = output.decodeLongElement(serialDescriptor, index)
                }

                5 -> {
                    bitField = bitField or 0x00000020
                    status = output.decodeIntElement(serialDescriptor, index)
                }

                6 -> {
                    bitField = bitField or 0x00000040
                    versionCode = output.decodeIntElement(serialDescriptor, index)
                }

                7 -> {
                    bitField = bitField or 0x00000080
                    versionDescription = output.decodeStringElement(serialDescriptor, index)
                }

                8 -> {
                    bitField = bitField or 0x00000100
                    versionId = output.decodeLongElement(serialDescriptor, index)
                }

                9 -> {
                    bitField = bitField or 0x00000200
                    versionName = output.decodeNullableSerializableElement(
                        serialDescriptor,
                        index,
                        StringSerializer,
                        versionName,
                    )
                }

                10 -> {
                    bitField = bitField or 0x00000400
                    updateType = output.decodeIntElement(serialDescriptor, index)
                }

                else -> throw UnknownFieldException(index)
            }
        }

        output.endStructure(serialDescriptor)
        // Builds through the no-argument constructor and applies the mask: a set bit keeps the
        // decoded local and a clear bit takes the fixed default. With mask 0x00000201, appKey and
        // versionName keep decoded values and the other nine take defaults.
        return UpgradeEntity().apply {
            this.appKey = if (bitField and 0x00000001 == 0) "" else appKey
            this.fileId = if (bitField and 0x00000002 == 0) "" else fileId
            this.isUrl = if (bitField and 0x00000004 == 0) 0 else isUrl
            this.filePath = if (bitField and 0x00000008 == 0) "" else filePath
            // An absent lastUpdateTime becomes the clock at build time, not 0L, so repeated
            // decodes of the same input differ.
            this.lastUpdateTime = if (bitField and 0x00000010 == 0) System.currentTimeMillis() else lastUpdateTime
            this.status = if (bitField and 0x00000020 == 0) 0 else status
            this.versionCode = if (bitField and 0x00000040 == 0) 0 else versionCode
            this.versionDescription = if (bitField and 0x00000080 == 0) "" else versionDescription
            this.versionId = if (bitField and 0x00000100 == 0) 0L else versionId
            // An absent versionName becomes "1.00", while a present null stays null; serialize
            // treats "1.00" as the value to omit, so the two directions agree.
            this.versionName = if (bitField and 0x00000200 == 0) "1.00" else versionName
            this.updateType = if (bitField and 0x00000400 == 0) 0 else updateType
        }
    }

    /**
     * Copies all eleven properties into locals, then writes each in index order when it differs
     * from its default or the format asks for defaults.
     */
    override fun serialize(encoder: Encoder, value: UpgradeEntity) {
        val serialDescriptor = this.descriptor
        val output = encoder.beginStructure(serialDescriptor)

        val appKey = value.appKey
        val fileId = value.fileId
        val isUrl = value.isUrl
        val filePath = value.filePath
        val lastUpdateTime = value.lastUpdateTime
        val status = value.status
        val versionCode = value.versionCode
        val versionDescription = value.versionDescription
        val versionId = value.versionId
        val versionName = value.versionName
        val updateType = value.updateType

        // Empty strings and zero numbers are skipped unless shouldEncodeElementDefault is true; an
        // appKey of "" is left out and reads back as "".
        if (output.shouldEncodeElementDefault(serialDescriptor, 0) || appKey != "") {
            output.encodeStringElement(serialDescriptor, 0, appKey)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 1) || fileId != "") {
            output.encodeStringElement(serialDescriptor, 1, fileId)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 2) || isUrl != 0) {
            output.encodeIntElement(serialDescriptor, 2, isUrl)
        }
        // A null filePath differs from "" and is written as an explicit null, which decodes back
        // to null; "" is omitted and decodes back to "".
        if (output.shouldEncodeElementDefault(serialDescriptor, 3) || filePath != "") {
            output.encodeNullableSerializableElement(serialDescriptor, 3, StringSerializer, filePath)
        }
        // Compares with the clock at this moment, so lastUpdateTime is skipped only when it equals
        // the current millisecond and is written otherwise.
        if (output.shouldEncodeElementDefault(serialDescriptor, 4) || lastUpdateTime != System.currentTimeMillis()) {
            output.encodeLongElement(serialDescriptor, 4, lastUpdateTime)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 5) || status != 0) {
            output.encodeIntElement(serialDescriptor, 5, status)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 6) || versionCode != 0) {
            output.encodeIntElement(serialDescriptor, 6, versionCode)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 7) || versionDescription != "") {
            output.encodeStringElement(serialDescriptor, 7, versionDescription)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 8) || versionId != 0L) {
            output.encodeLongElement(serialDescriptor, 8, versionId)
        }
        // "1.00" is omitted and restored by the default in deserialize; a null versionName is
        // written as an explicit null.
        if (output.shouldEncodeElementDefault(serialDescriptor, 9) || versionName != "1.00") {
            output.encodeNullableSerializableElement(serialDescriptor, 9, StringSerializer, versionName)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 10) || updateType != 0) {
            output.encodeIntElement(serialDescriptor, 10, updateType)
        }
        // Closes the structure begun above, after the last element.
        output.endStructure(serialDescriptor)
    }
}
