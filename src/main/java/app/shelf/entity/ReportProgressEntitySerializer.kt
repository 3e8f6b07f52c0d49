/*
 * Converts a ReportProgressEntity to and from a three-string structure with kotlinx.serialization,
 * with all elements optional and defaulting to empty strings. deserialize gathers the strings in
 * any order and marks each arrival in a mask. serialize writes only non-empty strings unless the
 * encoder requests defaults.
 */
package app.shelf.entity

import com.pelnetec.talnenia.entity.shelf.ReportProgressEntity
import kotlinx.serialization.encoding.CompositeDecoder

object ReportProgressEntitySerializer : kotlinx.serialization.internal.GeneratedSerializer<ReportProgressEntity> {
    /**
     * There are three optional elements: resourceId at index 0, resourceTypeId at 1 and syncData
     * at 2, and both methods use these same indices.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.shelf.ReportProgressEntity", this, 3).apply {
            addElement("resourceId", true)
            addElement("resourceTypeId", true)
            addElement("syncData", true)
        }

    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf(
        kotlinx.serialization.internal.StringSerializer,
        kotlinx.serialization.internal.StringSerializer,
        kotlinx.serialization.internal.StringSerializer,
    )

    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): ReportProgressEntity {
        val descriptor = descriptor
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Bits 0x1, 0x2 and 0x4 match indices 0, 1 and 2. Input with only syncData gives a mask of
        // 0x4, so both ids come out as empty strings.
        var mask = 0
        var resourceId = ""
        var resourceTypeId = ""
        var syncData = ""
        var loop = true
        while (loop) {
            // Any index other than DECODE_DONE or 0 to 2 throws UnknownFieldException, which stops
            // decoding.
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> loop = false
                0 -> {
                    resourceId = compositeDecoder.decodeStringElement(descriptor, 0)
                    mask = mask or 0x1
                }

                1 -> {
                    resourceTypeId = compositeDecoder.decodeStringElement(descriptor, 1)
                    mask = mask or 0x2
                }

                2 -> {
                    syncData = compositeDecoder.decodeStringElement(descriptor, 2)
                    mask = mask or 0x4
                }

                else -> throw kotlinx.serialization.UnknownFieldException(index)
            }
        }
        compositeDecoder.endStructure(descriptor)
        return ReportProgressEntity(
            if (mask and 0x1 == 0) "" else resourceId,
            if (mask and 0x2 == 0) "" else resourceTypeId,
            if (mask and 0x4 == 0) "" else syncData,
        )
    }

    override fun serialize(
        encoder: kotlinx.serialization.encoding.Encoder,
        value: ReportProgressEntity,
    ) {
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        // An empty string is the default, so it is skipped unless shouldEncodeElementDefault
        // returns true; a skipped element decodes back to the same empty string.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.resourceId != "") {
            compositeEncoder.encodeStringElement(descriptor, 0, value.resourceId)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.resourceTypeId != "") {
            compositeEncoder.encodeStringElement(descriptor, 1, value.resourceTypeId)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.syncDataJson != "") {
            compositeEncoder.encodeStringElement(descriptor, 2, value.syncDataJson)
        }
        compositeEncoder.endStructure(descriptor)
    }
}
