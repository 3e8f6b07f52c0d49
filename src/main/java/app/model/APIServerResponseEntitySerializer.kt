/*
 * Converts APIServerResponseEntity, which holds four nullable lists of APIServerEntity, to and
 * from a structure for kotlinx.serialization. The list serializers are not built here; they are
 * read by position from APIServerResponseEntity.serializers through .value, so that array's order
 * must match the descriptor indices 0 to 3 used in every method. Decoding records which elements
 * appeared and leaves the rest null. Encoding omits null lists unless the format asks for
 * defaults.
 */
package app.model

import com.pelnetec.talnenia.entity.apiServer.APIServerResponseEntity
import kotlinx.serialization.DeserializationStrategy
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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object APIServerResponseEntitySerializer : GeneratedSerializer<APIServerResponseEntity> {
    /**
     * All four elements are optional, and elementsCount must equal the number of addElement calls.
     */
    override val descriptor: SerialDescriptor = run {
        val pluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor(serialName = "com.pelnetec.talnenia.entity.apiServer.APIServerResponseEntity", generatedSerializer = APIServerResponseEntitySerializer, elementsCount = 4)
        pluginGeneratedSerialDescriptor.addElement(name = "bootstraps", isOptional = true)
        pluginGeneratedSerialDescriptor.addElement(name = "apis", isOptional = true)
        pluginGeneratedSerialDescriptor.addElement(name = "events",    isOptional = true)
        pluginGeneratedSerialDescriptor.addElement(name = "syncs",  isOptional = true)
        pluginGeneratedSerialDescriptor
    }

    /**
     * Each entry is wrapped with .nullable so that an element may hold null. The unchecked cast is
     * what lets .nullable be applied to an entry whose element type is not known here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun childSerializers(): Array<KSerializer<*>> {
        val n = APIServerResponseEntity.serializers
        return arrayOf<KSerializer<*>>(
            (n[0].value as KSerializer<Any>).nullable,
            (n[1].value as KSerializer<Any>).nullable,
            (n[2].value as KSerializer<Any>).nullable,
            (n[3].value as KSerializer<Any>).nullable )
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): APIServerResponseEntity {
        val composite = decoder.beginStructure(descriptor)
        val s = APIServerResponseEntity.serializers
        // one bit per element that was present in the input
        var seenFields = 0

        // These start as null, and each is kept only if its presence bit is set after the loop.
        var bootstraps: List<APIServerEntity>? = null
        var apis: List<APIServerEntity>? = null
        var events: List<APIServerEntity>? = null
        var syncs: List<APIServerEntity>? = null

        var reading = true
        while (reading) {
            when (val index = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> reading = false
                // The same index picks both the descriptor element and the entry of s, so
                // reordering one without the other would decode a list into the wrong field.
                0 -> { bootstraps = composite.decodeNullableSerializableElement(descriptor, 0, s[0].value as DeserializationStrategy<List<APIServerEntity>?>, bootstraps);  seenFields = seenFields or 1 }
                1 -> { apis       = composite.decodeNullableSerializableElement(descriptor, 1, s[1].value as DeserializationStrategy<List<APIServerEntity>?>, apis);     seenFields = seenFields or 2 }
                2 -> { events     = composite.decodeNullableSerializableElement(descriptor, 2, s[2].value as DeserializationStrategy<List<APIServerEntity>?>, events); seenFields = seenFields or 4 }
                3 -> { syncs      = composite.decodeNullableSerializableElement(descriptor, 3, s[3].value as DeserializationStrategy<List<APIServerEntity>?>, syncs); seenFields = seenFields or 8 }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        val entity = APIServerResponseEntity()
        // An absent element and an explicit null both end as null. For input holding only apis as
        // an empty list, seenFields is 2, apis is that empty list, and the other three are null.
        entity.bootstraps = if ((seenFields and 1) == 0) null else bootstraps
        entity.apis = if ((seenFields and 2) == 0) null else apis
        entity.events = if ((seenFields and 4) == 0) null else events
        entity.syncs = if ((seenFields and 8) == 0) null else syncs
        return entity
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: APIServerResponseEntity) {
        // Each property is read once into a local before the structure is opened.
        val v3 = value.syncs
        val v2 = value.events
        val v1 = value.apis
        val v0 = value.bootstraps

        val composite = encoder.beginStructure(descriptor)
        val n = APIServerResponseEntity.serializers

        // A null list is skipped unless the format encodes defaults, in which case it is written
        // as an explicit null. Any non-null list, even an empty one, is always written.
        when {
            composite.shouldEncodeElementDefault(descriptor, 0) || v0 != null -> composite.encodeNullableSerializableElement(descriptor, 0, n[0].value as KSerializer<List<APIServerEntity>>, v0)
        }
        when {
            composite.shouldEncodeElementDefault(descriptor, 1) || v1 != null -> composite.encodeNullableSerializableElement(descriptor, 1, n[1].value as KSerializer<List<APIServerEntity>>, v1)
        }
        when {
            composite.shouldEncodeElementDefault(descriptor, 2) || v2 != null -> composite.encodeNullableSerializableElement(descriptor, 2, n[2].value as KSerializer<List<APIServerEntity>>, v2)
        }
        when {
            composite.shouldEncodeElementDefault(descriptor, 3) || v3 != null -> composite.encodeNullableSerializableElement(descriptor, 3, n[3].value as KSerializer<List<APIServerEntity>>, v3)
        }
        composite.endStructure(descriptor)
    }
}
