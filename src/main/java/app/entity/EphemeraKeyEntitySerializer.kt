/*
 * Converts an EphemeraKeyEntity to and from seven optional keys, each with a non-null default: an
 * empty list, 0, the empty string or false. serialize omits any element equal to its default
 * unless the format asks for defaults. deserialize restores that same default for any key it never
 * read, so an omitted element reads back unchanged. The index order 0–6 is shared by the encode
 * calls, childSerializers, the decode switch and the mask bits, so reordering one means reordering
 * all.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.entity

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import com.pelnetec.talnenia.entity.EphemeraKeyEntity
import com.pelnetec.talnenia.entity.AssociatedObject
import kotlinx.serialization.internal.ArrayListSerializer

object EphemeraKeyEntitySerializer : GeneratedSerializer<EphemeraKeyEntity> {
    /** The serializer of associated_objects (index 0), built on first use. */
    @Suppress("UNCHECKED_CAST")
    private val associatedObjectsSerializer: KSerializer<ArrayList<AssociatedObject>> by lazy {
        // The library list serializer is cast to KSerializer<ArrayList<AssociatedObject>> so it
        // fits the ArrayList type of associated_objects. The default lazy mode builds it once,
        // under synchronization.
        ArrayListSerializer(AssociatedObject.serializer()) as KSerializer<ArrayList<AssociatedObject>>
    }

    /**
     * Keys appear in alphabetical order, and each key's position is its element index.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.EphemeraKeyEntity", this, 7).apply {
            addElement("associated_objects", isOptional = true)
            addElement("created", isOptional = true)
            addElement("expires", isOptional = true)
            addElement("id", isOptional = true)
            addElement("livemode", isOptional = true)
            addElement("object", isOptional = true)
            addElement("secret", isOptional = true)
        }

    /**
     * Reads every property into a local before opening the structure, then writes the elements in
     * index order.
     */
    override fun serialize(encoder: Encoder, value: EphemeraKeyEntity) {
        val objectName = value.`object`
        val id = value.id
        val secret = value.secret
        val expires = value.expires
        val livemode = value.livemode
        val created = value.created
        val associatedObjects = value.associated_objects
        val output = encoder.beginStructure(descriptor)

        // The list is written only when non-empty. Equality with a fresh empty ArrayList compares
        // contents, so an empty associated_objects is skipped, while a list with any entry is
        // encoded.
        if (output.shouldEncodeElementDefault(descriptor, 0) || associatedObjects != ArrayList<Any>()) {
            output.encodeSerializableElement(
                descriptor,
                0,
                associatedObjectsSerializer,
                associatedObjects
            )
        }

        // created, expires, id and object are likewise skipped at 0 or the empty string.
        if (output.shouldEncodeElementDefault(descriptor, 1) || created != 0) {
            output.encodeIntElement(descriptor, 1, created)
        }

        if (output.shouldEncodeElementDefault(descriptor, 2) || expires != 0) {
            output.encodeIntElement(descriptor, 2, expires)
        }

        if (output.shouldEncodeElementDefault(descriptor, 3) || id != "") {
            output.encodeStringElement(descriptor, 3, id)
        }

        // livemode is written only when true, since false is its default.
        if (output.shouldEncodeElementDefault(descriptor, 4) || livemode) {
            output.encodeBooleanElement(descriptor, 4, livemode)
        }

        if (output.shouldEncodeElementDefault(descriptor, 5) || objectName != "") {
            output.encodeStringElement(descriptor, 5, objectName)
        }

        if (output.shouldEncodeElementDefault(descriptor, 6) || secret != "") {
            output.encodeStringElement(descriptor, 6, secret)
        }

        output.endStructure(descriptor)
    }

    /**
     * Order matches the descriptor. No entry is nullable, because every property has a non-null
     * default.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf<KSerializer<*>>(
            associatedObjectsSerializer,
            Int.serializer(),
            Int.serializer(),
            String.serializer(),
            Boolean.serializer(),
            String.serializer(),
            String.serializer()
        )

    /**
     * Primitive locals start at their defaults and object locals start at null. Each key read sets
     * its mask0 bit, from 1 for index 0 up to 64 for index 6.
     */
    override fun deserialize(decoder: Decoder): EphemeraKeyEntity {
        var mask0 = 0
        var id: String? = null
        var objectName: String? = null
        var secret: String? = null
        var livemode = false
        var expires = 0
        var created = 0
        var associatedObjects: ArrayList<AssociatedObject>? = null
        var done = true
        val input = decoder.beginStructure(descriptor)

        while (done) {
            val index = input.decodeElementIndex(descriptor)

            // -1 is CompositeDecoder.DECODE_DONE, the end of the object; any index above 6 reaches
            // the else branch and throws UnknownFieldException.
            when (index) {
                -1 -> done = false

                0 -> {
                    associatedObjects = input.decodeSerializableElement(
                        descriptor,
                        0,
                        associatedObjectsSerializer,
                        associatedObjects
                    )
                    mask0 = mask0 or 1
                }

                1 -> {
                    created = input.decodeIntElement(descriptor, 1)
                    mask0 = mask0 or 2
                }

                2 -> {
                    expires = input.decodeIntElement(descriptor, 2)
                    mask0 = mask0 or 4
                }

                3 -> {
                    id = input.decodeStringElement(descriptor, 3)
                    mask0 = mask0 or 8
                }

                4 -> {
                    livemode = input.decodeBooleanElement(descriptor, 4)
                    mask0 = mask0 or 16
                }

                5 -> {
                    objectName = input.decodeStringElement(descriptor, 5)
                    mask0 = mask0 or 32
                }

                6 -> {
                    secret = input.decodeStringElement(descriptor, 6)
                    mask0 = mask0 or 64
                }

                else -> throw UnknownFieldException(index)
            }
        }

        input.endStructure(descriptor)
        // The entity comes from its no-argument constructor, and every property is then assigned,
        // either from its local when the mask bit is set or from the default otherwise.
        val instance = EphemeraKeyEntity()

        // For input {"id":"k","livemode":true}, mask0 is 8 or 16 = 24. So id and livemode are
        // copied, and the other five get defaults, with associated_objects a new empty ArrayList.
        if ((mask0 and 1) == 0) {
            instance.associated_objects = ArrayList()
        } else {
            // A set bit means the non-null decode ran, so this !! and those on id, object and
            // secret cannot meet null.
            instance.associated_objects = associatedObjects!!
        }

        if ((mask0 and 2) == 0) {
            instance.created = 0
        } else {
            instance.created = created
        }

        if ((mask0 and 4) == 0) {
            instance.expires = 0
        } else {
            instance.expires = expires
        }

        if ((mask0 and 8) == 0) {
            instance.id = ""
        } else {
            instance.id = id!!
        }

        if ((mask0 and 16) == 0) {
            instance.livemode = false
        } else {
            instance.livemode = livemode
        }

        if ((mask0 and 32) == 0) {
            instance.`object` = ""
        } else {
            instance.`object` = objectName!!
        }

        // The last property returns in both branches.
        if ((mask0 and 64) == 0) {
            instance.secret = ""
            return instance
        }

        instance.secret = secret!!
        return instance
    }
}
