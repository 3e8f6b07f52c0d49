/*
 * Converts TrialTocNodeEntity to and from a seven-element structure whose last element, children,
 * is a list of further TrialTocNodeEntity values, so a table of contents can nest. serialize skips
 * an element that holds its default unless the format forces defaults. For children, that test
 * calls g0_2.C rather than comparing with a literal. deserialize collects elements in any order,
 * marks them in a seven-bit mask and then fills a new entity, giving unmarked elements their
 * defaults. The serializer for children comes from TrialTocNodeEntity.lazySerializers at index 6,
 * and childSerializers, serialize and deserialize all use that same entry.
 */
@file:OptIn(InternalSerializationApi::class)

package entity.store.serializers

import com.pelnetec.talnenia.entity.store.TrialTocNodeEntity
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object TrialTocNodeEntitySerializer : GeneratedSerializer<TrialTocNodeEntity> {


    /**
     * Indexes 0 to 6 follow the addElement order. Every element is optional, so a node with no
     * children element is still accepted.
     */
    override val descriptor: SerialDescriptor =
            PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.TrialTocNodeEntity", this, 7).apply {
                addElement("tocText", true)
                addElement("fileUuid", true)
                addElement("fileId", true)
                addElement("trialStatus", true)
                addElement("trialVisibleChars", true)
                addElement("trialTotalChars", true)
                addElement("children", true)
            }

    override fun childSerializers(): Array<KSerializer<*>> {
        // The first six entries are built-in serializers in index order. Entry 6 is read from
        // lazySerializers at the same index, so the list's serializer is whatever that entry
        // holds.
        return arrayOf(String.serializer(), String.serializer(), Long.serializer(), String.serializer(), Int.serializer(), Int.serializer(), TrialTocNodeEntity.lazySerializers[6].value)
    }

    override fun serialize(encoder: Encoder, value: TrialTocNodeEntity) {
        val children = value.children
        val trialTotalChars = value.trialTotalChars
        val trialVisibleChars = value.trialVisibleChars
        val trialStatus = value.trialStatus
        val fileId = value.fileId
        val fileUuid = value.fileUuid
        val tocText = value.tocText
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || tocText != "") {
            compositeEncoder.encodeStringElement(descriptor, 0, tocText)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || fileUuid != "") {
            compositeEncoder.encodeStringElement(descriptor, 1, fileUuid)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || fileId != 0L
        ) {
            compositeEncoder.encodeLongElement(descriptor, 2, fileId)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || trialStatus != ""
        ) {
            compositeEncoder.encodeStringElement(descriptor, 3, trialStatus)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || trialVisibleChars != 0
        ) {
            compositeEncoder.encodeIntElement(descriptor, 4, trialVisibleChars)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 5) || trialTotalChars != 0
        ) {
            compositeEncoder.encodeIntElement(descriptor, 5, trialTotalChars)
        }
        // children is written when the format forces defaults or when g0_2.C(children) returns
        // false.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 6) || !com.google.android.gms.internal.play_billing.g0_2.C(
                        children
                )
        ) {
            // An unchecked cast gives the lazySerializers entry the ArrayList type that the encode
            // call needs.
            compositeEncoder.encodeSerializableElement(descriptor, 6, TrialTocNodeEntity.lazySerializers[6].value as KSerializer<ArrayList<TrialTocNodeEntity>>, children)
        }
        compositeEncoder.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): TrialTocNodeEntity {
        var field: Int
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Bit n is set once element n has been read
        var seen = 0
        var tocText = ""
        var trialVisibleChars = 0
        var trialTotalChars = 0
        var fileUuid = ""
        var trialStatus = ""
        // children stays null until element 6 is read.
        var children: ArrayList<TrialTocNodeEntity>? = null
        var fileId = 0L
        var loop = true
        while (loop) {
            // -1 is CompositeDecoder.DECODE_DONE and stops the loop. An index past 6 throws
            // UnknownFieldException, and a repeated index replaces the earlier value.
            field = compositeDecoder.decodeElementIndex(descriptor)
            when (field) {
                -1 -> loop = false
                0 -> {
                    tocText = compositeDecoder.decodeStringElement(descriptor, 0)
                    seen = seen or 1
                }
                1 -> {
                    fileUuid = compositeDecoder.decodeStringElement(descriptor, 1)
                    seen = seen or 2
                }
                2 -> {
                    fileId = compositeDecoder.decodeLongElement(descriptor, 2)
                    seen = seen or 4
                }
                3 -> {
                    trialStatus = compositeDecoder.decodeStringElement(descriptor, 3)
                    seen = seen or 8
                }
                4 -> {
                    trialVisibleChars = compositeDecoder.decodeIntElement(descriptor, 4)
                    seen = seen or 16
                }
                5 -> {
                    trialTotalChars = compositeDecoder.decodeIntElement(descriptor, 5)
                    seen = seen or 32
                }
                6 -> {
                    // The list decoded so far, which is null on the first read, is passed as the
                    // previous value. The cast mirrors the one in serialize.
                    children = compositeDecoder.decodeSerializableElement(
                        descriptor, 6, TrialTocNodeEntity.lazySerializers[6].value
                                as DeserializationStrategy<ArrayList<TrialTocNodeEntity>>, children
                    )
                    seen = seen or 64
                }
                else -> throw UnknownFieldException(field)
            }
        }
        compositeDecoder.endStructure(descriptor)
        // For example, if only tocText and children arrived, seen is 1 or 64 = 65. fileUuid and
        // trialStatus become "", fileId becomes 0L, and both character counts become 0.
        return TrialTocNodeEntity().also { _entity ->
            _entity.tocText = if (seen and 1 == 0) "" else tocText
            _entity.fileUuid = if (seen and 2 == 0) "" else fileUuid
            _entity.fileId = if (seen and 4 == 0) 0L else fileId
            _entity.trialStatus = if (seen and 8 == 0) "" else trialStatus
            _entity.trialVisibleChars = if (seen and 16 == 0) 0 else trialVisibleChars
            _entity.trialTotalChars = if (seen and 32 == 0) 0 else trialTotalChars
            // An absent children element gives each node its own new empty ArrayList. When bit 64
            // is set, children holds the list stored by the element 6 branch.
            _entity.children = if (seen and 64 == 0) ArrayList() else children!!
        }
    }
}
