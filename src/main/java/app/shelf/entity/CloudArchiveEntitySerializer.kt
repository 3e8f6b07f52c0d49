/*
 * Encodes and decodes CloudArchiveEntity as a structure of five optional elements. serialize calls
 * CloudArchiveEntity.write between beginStructure and endStructure. deserialize collects the
 * fields it finds, sets one bit per element, and passes that mask together with the values to the
 * entity's constructor.
 */
package app.shelf.entity

import com.pelnetec.talnenia.entity.shelf.CloudArchiveEntity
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

object CloudArchiveEntitySerializer : GeneratedSerializer<CloudArchiveEntity> {
    override val descriptor: SerialDescriptor

    init {
        val serialDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.shelf.CloudArchiveEntity", this, 5)
        // true marks the element as optional, so the descriptor lets the input omit it.
        serialDescriptor.addElement("clientArchiveId", true)
        serialDescriptor.addElement("remoteArchiveId", true)
        serialDescriptor.addElement("dataStatus", true)
        serialDescriptor.addElement("syncKey", true)
        serialDescriptor.addElement("uploadStatus", true)
        descriptor = serialDescriptor
    }


    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = StringSerializer
        val nullableString = stringSerializer.nullable
        val intSerializer = IntSerializer
        // The order follows element indices 0 to 4; only remoteArchiveId, at index 1, accepts
        // null.
        return arrayOf(stringSerializer, nullableString, intSerializer, LongSerializer, intSerializer)
    }

    override fun serialize(encoder: Encoder, value: CloudArchiveEntity) {
        val desc = descriptor
        val arg = encoder.beginStructure(desc)
        CloudArchiveEntity.write(value, arg, desc)
        arg.endStructure(desc)
    }

    override fun deserialize(decoder: Decoder): CloudArchiveEntity {
        val desc = descriptor
        val ord = decoder.beginStructure(desc)
        // Element i sets bit 1 shl i; for example, clientArchiveId and syncKey alone give 9.
        var seenMask: Int = 0
        var clientArchiveId: String? = null

        var remoteArchiveId: String? = null
        var uploadStatus = 0
        var dataStatus = 0

        var syncKey: Long = 0
        var go = true

        while (go) {
            when (val index = ord.decodeElementIndex(desc)) {
                CompositeDecoder.DECODE_DONE -> go = false
                0 -> {
                    seenMask = seenMask or 1
                    clientArchiveId = ord.decodeStringElement(desc, index)
                }
                1 -> {
                    seenMask = seenMask or 2
                    // remoteArchiveId may arrive as an explicit null, unlike the other four
                    // elements.
                    remoteArchiveId = ord.decodeNullableSerializableElement(desc, index, StringSerializer, remoteArchiveId)
                }
                2 -> {
                    seenMask = seenMask or 4
                    dataStatus = ord.decodeIntElement(desc, index)
                }
                3 -> {
                    seenMask = seenMask or 8
                    syncKey = ord.decodeLongElement(desc, index)
                }
                4 -> {
                    seenMask = seenMask or 16
                    uploadStatus = ord.decodeIntElement(desc, index)
                }
                else -> throw UnknownFieldException(index)
            }
        }

        ord.endStructure(desc)

        // An absent clientArchiveId is passed as "", and the other absent fields keep their
        // starting values. The mask still tells the constructor which elements were present. After
        // the mask, the arguments follow indices 0, 1, 2, 3, 4.
        return CloudArchiveEntity(seenMask, clientArchiveId ?: "", remoteArchiveId, dataStatus, syncKey, uploadStatus)
    }
}
