/*
 * Reads and writes ReaderAnchorEntity as a structure of seven optional elements, six strings and
 * one Long, indexed in descriptor order. deserialize collects whichever elements arrive and tracks
 * them in a bitmask. It then fills each absent field with a default: an empty string, or the
 * current time for updateTime. serialize writes an element when the format asks for defaults or
 * the value differs from that default, so empty strings are normally left out. childSerializers
 * must list the element serializers in the same index order as the descriptor.
 */
package app.kind

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * 阅读锚点实体的序列化器。
 */
object ReaderAnchorEntitySerializer: GeneratedSerializer<ReaderAnchorEntity> {
    /**
     * The element names and their order fix the indices 0 to 6 used by deserialize, serialize and
     * childSerializers; every element is optional, so any of them may be missing from the input.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.reader.ReaderAnchorEntity", this, 7).apply {
        addElement("ownerKind", isOptional = true)
        addElement("ownerId", isOptional = true)
        addElement("resourceId", isOptional = true)
        addElement("chapterHref", isOptional = true)
        addElement("anchorJson", isOptional = true)
        addElement("confidence", isOptional = true)
        addElement("updateTime", isOptional = true)
    }

    override fun deserialize(decoder: Decoder): ReaderAnchorEntity {
        val input = decoder.beginStructure(descriptor)
        var ownerKind_ = ""
        var ownerId_ = ""
        var resourceId_ = ""
        var chapterHref_ = ""
        var anchorJson_ = ""
        var confidence_ = ""
        var updateTime_: Long = 0L
        // Bit i is set once element i has been decoded; for example, reading only ownerId and
        // updateTime leaves seen = 0b1000010 = 66.
        var seen = 0
        loop@ while (true) {
            // Elements may arrive in any order, and an index outside 0..6 throws
            // UnknownFieldException.
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> {
                    ownerKind_ = input.decodeStringElement(descriptor, 0)
                    seen = seen or (1 shl 0)
                }
                1 -> {
                    ownerId_ = input.decodeStringElement(descriptor, 1)
                    seen = seen or (1 shl 1)
                }
                2 -> {
                    resourceId_ = input.decodeStringElement(descriptor, 2)
                    seen = seen or (1 shl 2)
                }
                3 -> {
                    chapterHref_ = input.decodeStringElement(descriptor, 3)
                    seen = seen or (1 shl 3)
                }
                4 -> {
                    anchorJson_ = input.decodeStringElement(descriptor, 4)
                    seen = seen or (1 shl 4)
                }
                5 -> {
                    confidence_ = input.decodeStringElement(descriptor, 5)
                    seen = seen or (1 shl 5)
                }
                6 -> {
                    updateTime_ = input.decodeLongElement(descriptor, 6)
                    seen = seen or (1 shl 6)
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // The structure is closed after DECODE_DONE ends the loop and before the entity is built.
        input.endStructure(descriptor)
        // Fields are assigned on a fresh entity rather than passed to a constructor; each field
        // takes the decoded value only when its bit is set.
        val result = ReaderAnchorEntity()
        if ((seen and (1 shl 0)) == 0) {
            result.ownerKind = ""
        } else {
            result.ownerKind = ownerKind_
        }
        if ((seen and (1 shl 1)) == 0) {
            result.ownerId = ""
        } else {
            result.ownerId = ownerId_
        }
        if ((seen and (1 shl 2)) == 0) {
            result.resourceId = ""
        } else {
            result.resourceId = resourceId_
        }
        if ((seen and (1 shl 3)) == 0) {
            result.chapterHref = ""
        } else {
            result.chapterHref = chapterHref_
        }
        if ((seen and (1 shl 4)) == 0) {
            result.anchorJson = ""
        } else {
            result.anchorJson = anchorJson_
        }
        if ((seen and (1 shl 5)) == 0) {
            result.confidence = ""
        } else {
            result.confidence = confidence_
        }
        // A missing updateTime is stamped with the clock at decode time rather than zero, so two
        // decodes of the same input can differ.
        if ((seen and (1 shl 6)) == 0) {
            result.updateTime = System.currentTimeMillis()
        } else {
            result.updateTime = updateTime_
        }
        return result
    }

    /**
     * Element indices here must match the descriptor, since formats look up element names by
     * index.
     */
    override fun serialize(encoder: Encoder, value: ReaderAnchorEntity) {
        val output = encoder.beginStructure(descriptor)
        // A string equal to "" is skipped unless shouldEncodeElementDefault asks for defaults;
        // deserialize then restores it as "".
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.ownerKind != "") output.encodeStringElement(descriptor, 0, value.ownerKind)
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.ownerId != "") output.encodeStringElement(descriptor, 1, value.ownerId)
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.resourceId != "") output.encodeStringElement(descriptor, 2, value.resourceId)
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.chapterHref != "") output.encodeStringElement(descriptor, 3, value.chapterHref)
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.anchorJson != "") output.encodeStringElement(descriptor, 4, value.anchorJson)
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.confidence != "") output.encodeStringElement(descriptor, 5, value.confidence)
        if (output.shouldEncodeElementDefault(descriptor, 6) || value.updateTime != System.currentTimeMillis()) output.encodeLongElement(descriptor, 6, value.updateTime)
        output.endStructure(descriptor)
    }

    /**
     * The order matches the descriptor indices: six strings, then the Long for updateTime.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            LongSerializer
        )
    }
}
