/*
 * Converts APIServerEntity to and from a five-element structure for kotlinx.serialization, in the
 * shape of a plugin-generated serializer. The descriptor fixes each element's name and index, and
 * childSerializers, deserialize and serialize all address elements by those indices 0 to 4.
 * Decoding records which elements appeared, then fills a new APIServerEntity, using fixed defaults
 * for absent ones. Encoding omits elements equal to those same defaults unless the format asks for
 * defaults.
 */
package app.model

import com.pelnetec.talnenia.entity.apiServer.APIServerEntity
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object APIServerEntitySerializer : GeneratedSerializer<APIServerEntity> {
    /**
     * Every element is optional, so input may leave any of them out. The order of the addElement
     * calls sets the indices that decodeElementIndex returns and that the encode calls pass, and
     * elementsCount must equal the number of calls.
     */
    override val descriptor: SerialDescriptor = run {
        val pluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor(serialName = "com.pelnetec.talnenia.entity.apiServer.APIServerEntity", generatedSerializer = APIServerEntitySerializer, elementsCount = 5)
        pluginGeneratedSerialDescriptor.addElement(name = "typeName",  isOptional = true)
        pluginGeneratedSerialDescriptor.addElement(name = "serverUrl", isOptional = true)
        pluginGeneratedSerialDescriptor.addElement(name = "serverType",isOptional = true)
        pluginGeneratedSerialDescriptor.addElement(name = "weight",    isOptional = true)
        pluginGeneratedSerialDescriptor.addElement(name = "localStatus",  isOptional = true)
        pluginGeneratedSerialDescriptor
    }

    /**
     * Listed in descriptor index order. Index 1 is a nullable String because serverUrl is decoded
     * and encoded as nullable, while indices 2 to 4 are plain Ints.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(
        StringSerializer, StringSerializer.nullable, IntSerializer, IntSerializer, IntSerializer)

    override fun deserialize(decoder: Decoder): APIServerEntity {
        val composite = decoder.beginStructure(descriptor)
        // one bit per element that was present in the input
        var seenFields = 0
        var typeName: String? = null
        var serverUrl: String? = null
        var serverType = 0
        var weight = 0
        var localStatus = 1
        var reading = true
        while (reading) {
            // Elements arrive in input order, not index order. If the same element appears twice,
            // the later value overwrites the earlier one and its bit is set again.
            when (val index = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> reading = false
                0 -> {
                    typeName = composite.decodeStringElement(descriptor, 0)
                    seenFields = seenFields or 1
                }
                1 -> {
                    // An explicit null in the input decodes to null here and still sets bit 2, so
                    // it is kept rather than replaced by the empty-string default.
                    serverUrl = composite.decodeNullableSerializableElement(descriptor, 1, StringSerializer, serverUrl)
                    seenFields = seenFields or 2
                }
                2 -> {
                    serverType = composite.decodeIntElement(descriptor, 2)
                    seenFields = seenFields or 4
                }
                3 -> {
                    weight = composite.decodeIntElement(descriptor, 3)
                    seenFields = seenFields or 8
                }
                4 -> {
                    localStatus = composite.decodeIntElement(descriptor, 4)
                    seenFields = seenFields or 0x10
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        val entity = APIServerEntity()
        // The !! holds because bit 1 is set only right after decodeStringElement has assigned a
        // String to typeName.
        entity.typeName = if ((seenFields and 1) == 0) "" else typeName!!
        entity.serverUrl = if ((seenFields and 2) == 0) "" else serverUrl
        entity.serverType = if ((seenFields and 4) == 0) 0 else serverType
        entity.weight = if ((seenFields and 8) == 0) 0 else weight
        // An absent localStatus becomes 1, not 0. For input holding only weight 5, seenFields is
        // 8, giving typeName "", serverUrl "", serverType 0, weight 5 and localStatus 1.
        entity.localStatus = if ((seenFields and 0x10) == 0) 1 else localStatus
        return entity
    }

    /**
     * An element is written when the format wants defaults for it or when its value differs from
     * the default deserialize would substitute, so skipped elements decode back to the same
     * values.
     */
    override fun serialize(encoder: Encoder, value: APIServerEntity) {
        val composite = encoder.beginStructure(descriptor)
        when {
            composite.shouldEncodeElementDefault(descriptor, 0) || value.typeName != "" -> composite.encodeStringElement(descriptor, 0, value.typeName)
        }
        when {
            // A null serverUrl is not equal to "", so it is written as an explicit null, which
            // deserialize keeps as null.
            composite.shouldEncodeElementDefault(descriptor, 1) || value.serverUrl != "" -> composite.encodeNullableSerializableElement(descriptor, 1, StringSerializer, value.serverUrl)
        }
        when {
            composite.shouldEncodeElementDefault(descriptor, 2) || value.serverType != 0 -> composite.encodeIntElement(descriptor, 2, value.serverType)
        }
        when {
            composite.shouldEncodeElementDefault(descriptor, 3) || value.weight != 0 -> composite.encodeIntElement(descriptor, 3, value.weight)
        }
        when {
            // localStatus is compared with 1 to match its decoding default, so a value of 0 is
            // written out.
            composite.shouldEncodeElementDefault(descriptor, 4) || value.localStatus != 1 -> composite.encodeIntElement(descriptor, 4, value.localStatus)
        }
        composite.endStructure(descriptor)
    }
}
