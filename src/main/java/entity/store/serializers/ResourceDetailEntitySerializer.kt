/*
 * Converts a ResourceDetailEntity to and from a kotlinx.serialization structure of 26 named
 * elements, each marked optional. The descriptor fixes each element's name and index. deserialize
 * reads elements in whatever order the decoder yields them, records each index it has seen as one
 * bit of an Int mask, and then builds the entity, filling every unseen property with a fixed
 * default. serialize writes the same indices in order and leaves out an element whose value equals
 * that default, unless the encoder asks for defaults. The list-valued elements at indices 10, 11,
 * 12, 13 and 21 take their serializers from the entity's lazySerializers array, which all three
 * methods index the same way.
 */
package entity.store.serializers

import com.google.android.gms.internal.play_billing.g0_2
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import com.pelnetec.talnenia.entity.store.ResourceDetailEntity
import com.pelnetec.talnenia.entity.store.AuthorEntity
import com.pelnetec.talnenia.entity.store.CategoryEntity
import com.pelnetec.talnenia.entity.store.FileEntity
import com.pelnetec.talnenia.entity.store.ResourceAttributeEntity
import com.pelnetec.talnenia.entity.store.TrialTocNodeEntity
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.FloatSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Holds no mutable state. The descriptor below is given this object as its generated serializer,
 * which lets the descriptor reach childSerializers.
 */
object ResourceDetailEntitySerializer :
        GeneratedSerializer<ResourceDetailEntity> {
    /**
     * addElement assigns indices by call order, from 0 through 25. Those indices must match the
     * integer cases and mask bits in deserialize, the arguments in serialize and the array order
     * in childSerializers, so inserting or reordering an element shifts all of them. The true
     * argument marks each element optional, so a decoder accepts input in which it is missing.
     */
    override val descriptor: SerialDescriptor =
            PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.ResourceDetailEntity", this, 26).apply {
                addElement("resourceId", true)
                addElement("resourceTypeId", true)
                addElement("name", true)
                addElement("abbrName", true)
                addElement("description", true)
                addElement("copyright", true)
                addElement("cover", true)
                addElement("dataFileName", true)
                addElement("language", true)
                addElement("status", true)
                addElement("files", true)
                addElement("authors", true)
                addElement("categories", true)
                addElement("attributes", true)
                addElement("productId", true)
                addElement("price", true)
                addElement("originalPrice", true)
                addElement("allowTranslation", true)
                addElement("allowTts", true)
                addElement("availableForWdBible", true)
                addElement("trialPercent", true)
                addElement("trialToc", true)
                addElement("trialAvailable", true)
                addElement("trialUnavailableReason", true)
                addElement("resourceTrialEnabled", true)
                addElement("canDownload", true)
            }

    /**
     * Works in two passes. A loop first gathers decoded values into locals. The entity is then
     * created empty, and each property is assigned either its local or a default, chosen by its
     * bit in bitMask0. Bit n stands for element n, so its value is 2 to the power n; for example,
     * trialPercent is index 20 and uses 1048576. The unchecked casts narrow List<*> locals to the
     * property types, and the element type is not checked at run time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): ResourceDetailEntity {
        // Each beginStructure is paired with the endStructure call after the loop, on the same
        // descriptor.
        val dec = decoder.beginStructure(descriptor)
        // Indexed by element index; this method reads only entries 10, 11, 12, 13 and 21.
        val serializers = ResourceDetailEntity.lazySerializers
        // The starting null and zero values here are never used as results: an unseen element
        // takes the default chosen after the loop instead.
        var resourceId: String? = null
        var resourceTypeId: String? = null
        var name: String? = null
        var abbrName: String? = null
        var description: String? = null
        var copyright: String? = null
        var cover: String? = null
        var dataFileName: String? = null
        var language: String? = null
        var status: Int = 0
        var files: List<*>? = null
        var authors: List<*>? = null
        var categories: ArrayList<*>? = null
        var attributes: List<*>? = null
        var productId: Long = 0
        var price: Float = 0F
        var originalPrice: Float = 0F
        var allowTranslation: Int = 0
        var allowTts: Int = 0
        var availableForWdBible: Int = 0
        var trialPercent: Int = 0
        var trialToc: ArrayList<*>? = null
        var trialAvailable: Boolean = false
        var trialUnavailableReason: String? = null
        var resourceTrialEnabled: Boolean = false
        // canDownload is the only Boolean that can end up null, since it is decoded through a
        // nullable serializer.
        var canDownload: Boolean? = null
        // The loop keeps running until the decoder reports that the structure has no more
        // elements.
        var flag: Boolean = true
        // All 26 flags fit in one Int, since the highest bit used is 1 shl 25, which is 33554432.
        var bitMask0: Int = 0
        while (flag) {
            // Elements may arrive in any order; each case stores its value and sets only its own
            // bit.
            when (val decodeElementIndex = dec.decodeElementIndex(descriptor)) {
                -1 -> flag = false
                0 -> {
                    resourceId = dec.decodeStringElement(descriptor, 0)
                    bitMask0 = bitMask0 or 1
                }
                1 -> {
                    resourceTypeId = dec.decodeStringElement(descriptor, 1)
                    bitMask0 = bitMask0 or 2
                }
                2 -> {
                    // name, cover and canDownload are decoded through a nullable serializer, so an
                    // explicit null in the input is kept as null. The current local is passed in
                    // as the previous value.
                    name = dec.decodeNullableSerializableElement(
                            descriptor, 2, StringSerializer, name
                    )
                    bitMask0 = bitMask0 or 4
                }
                3 -> {
                    abbrName = dec.decodeStringElement(descriptor, 3)
                    bitMask0 = bitMask0 or 8
                }
                4 -> {
                    description = dec.decodeStringElement(descriptor, 4)
                    bitMask0 = bitMask0 or 16
                }
                5 -> {
                    copyright = dec.decodeStringElement(descriptor, 5)
                    bitMask0 = bitMask0 or 32
                }
                6 -> {
                    cover = dec.decodeNullableSerializableElement(
                            descriptor, 6, StringSerializer, cover
                    )
                    bitMask0 = bitMask0 or 64
                }
                7 -> {
                    dataFileName = dec.decodeStringElement(descriptor, 7)
                    bitMask0 = bitMask0 or 128
                }
                8 -> {
                    language = dec.decodeStringElement(descriptor, 8)
                    bitMask0 = bitMask0 or 256
                }
                9 -> {
                    status = dec.decodeIntElement(descriptor, 9)
                    bitMask0 = bitMask0 or 512
                }
                10 -> {
                    // files and attributes are nullable lists, whose serializers come from the
                    // shared lazy array.
                    files = dec.decodeNullableSerializableElement(
                            descriptor, 10, serializers[10].value as DeserializationStrategy<List<*>>, files
                    )
                    bitMask0 = bitMask0 or 1024
                }
                11 -> {
                    // authors, categories and trialToc go through the non-nullable path, matching
                    // their non-nullable entries in childSerializers.
                    authors =
                            dec.decodeSerializableElement(descriptor, 11, serializers[11].value as DeserializationStrategy<List<*>>, authors)
                    bitMask0 = bitMask0 or 2048
                }
                12 -> {
                    categories =
                            dec.decodeSerializableElement(descriptor, 12, serializers[12].value as DeserializationStrategy<ArrayList<*>>, categories)
                    bitMask0 = bitMask0 or 4096
                }
                13 -> {
                    attributes =
                            dec.decodeNullableSerializableElement(
                                    descriptor, 13, serializers[13].value as DeserializationStrategy<List<*>>, attributes
                            )
                    bitMask0 = bitMask0 or 8192
                }
                14 -> {
                    productId = dec.decodeLongElement(descriptor, 14)
                    bitMask0 = bitMask0 or 16384
                }
                15 -> {
                    price = dec.decodeFloatElement(descriptor, 15)
                    bitMask0 = bitMask0 or 32768
                }
                16 -> {
                    originalPrice = dec.decodeFloatElement(descriptor, 16)
                    bitMask0 = bitMask0 or 65536
                }
                17 -> {
                    allowTranslation = dec.decodeIntElement(descriptor, 17)
                    bitMask0 = bitMask0 or 131072
                }
                18 -> {
                    allowTts = dec.decodeIntElement(descriptor, 18)
                    bitMask0 = bitMask0 or 262144
                }
                19 -> {
                    availableForWdBible = dec.decodeIntElement(descriptor, 19)
                    bitMask0 = bitMask0 or 524288
                }
                20 -> {
                    trialPercent = dec.decodeIntElement(descriptor, 20)
                    bitMask0 = bitMask0 or 1048576
                }
                21 -> {
                    trialToc =
                            dec.decodeSerializableElement(descriptor, 21, serializers[21].value as DeserializationStrategy<ArrayList<*>>, trialToc)
                    bitMask0 = bitMask0 or 2097152
                }
                22 -> {
                    trialAvailable = dec.decodeBooleanElement(descriptor, 22)
                    bitMask0 = bitMask0 or 4194304
                }
                23 -> {
                    trialUnavailableReason = dec.decodeStringElement(descriptor, 23)
                    bitMask0 = bitMask0 or 8388608
                }
                24 -> {
                    resourceTrialEnabled = dec.decodeBooleanElement(descriptor, 24)
                    bitMask0 = bitMask0 or 16777216
                }
                25 -> {
                    canDownload =
                            dec.decodeNullableSerializableElement(
                                    descriptor, 25, BooleanSerializer, canDownload
                            )
                    bitMask0 = bitMask0 or 33554432
                }
                else -> throw UnknownFieldException(decodeElementIndex)
            }
        }
        // Called before the entity is built, so the end of the structure is handled even if
        // building fails later.
        dec.endStructure(descriptor)
        // The entity is made with its no-argument constructor, then filled. Each assignment below
        // replaces whatever value the constructor set.
        val o = ResourceDetailEntity()
        // A set bit means the loop assigned this local through a non-null string decode, so the !!
        // holds. A clear bit gives an empty string; for example, input without resourceId leaves
        // bit 1 clear and yields an empty resourceId.
        o.resourceId = if ((bitMask0 and 1) == 0) "" else resourceId!!
        o.resourceTypeId = if ((bitMask0 and 2) == 0) "" else resourceTypeId!!
        // name and cover keep a decoded null when the element was present, but become an empty
        // string, not null, when it was missing.
        o.name = if ((bitMask0 and 4) == 0) "" else name
        o.abbrName = if ((bitMask0 and 8) == 0) "" else abbrName!!
        o.description = if ((bitMask0 and 16) == 0) "" else description!!
        o.copyright = if ((bitMask0 and 32) == 0) "" else copyright!!
        o.cover = if ((bitMask0 and 64) == 0) "" else cover
        o.dataFileName = if ((bitMask0 and 128) == 0) "" else dataFileName!!
        o.language = if ((bitMask0 and 256) == 0) "" else language!!
        o.status = if ((bitMask0 and 512) == 0) 0 else status
        // files and attributes stay null when missing. serialize skips them only when they are
        // null, so the two sides agree.
        o.files = if ((bitMask0 and 1024) == 0) null else files as List<FileEntity>?
        o.authors = if ((bitMask0 and 2048) == 0) ArrayList() else authors!! as List<AuthorEntity>
        // authors and categories each get a new empty ArrayList when missing. The !! holds because
        // their decode is non-nullable.
        o.categories = if ((bitMask0 and 4096) == 0) ArrayList() else categories!! as ArrayList<CategoryEntity>
        o.attributes = if ((bitMask0 and 8192) == 0) null else attributes as List<ResourceAttributeEntity>?
        o.productId = if ((bitMask0 and 16384) == 0) 0L else productId
        // price and originalPrice fall back to 0F when missing.
        o.price =
                (if ((bitMask0 and 32768) == 0) 0F else price)
        o.originalPrice =
                (if ((bitMask0 and 65536) == 0) 0F else originalPrice)
        // allowTranslation and allowTts default to 1 rather than 0. An input without these
        // elements therefore yields 1, while an explicit 0 stays 0.
        o.allowTranslation = if ((bitMask0 and 131072) == 0) 1 else allowTranslation
        o.allowTts = if ((bitMask0 and 262144) == 0) 1 else allowTts
        o.availableForWdBible = if ((bitMask0 and 524288) == 0) 0 else availableForWdBible
        o.trialPercent = if ((bitMask0 and 1048576) == 0) 0 else trialPercent
        // trialToc, like authors, gets a fresh empty ArrayList when missing.
        o.trialToc = if ((bitMask0 and 2097152) == 0) ArrayList() else trialToc!! as ArrayList<TrialTocNodeEntity>
        o.trialAvailable = if ((bitMask0 and 4194304) == 0) false else trialAvailable
        o.trialUnavailableReason = if ((bitMask0 and 8388608) == 0) "" else trialUnavailableReason!!
        // resourceTrialEnabled defaults to true, the opposite of trialAvailable above.
        o.resourceTrialEnabled = if ((bitMask0 and 16777216) == 0) true else resourceTrialEnabled
        // canDownload is null both when missing and when present as an explicit null.
        o.canDownload = if ((bitMask0 and 33554432) == 0) null else canDownload
        return o
    }

    /**
     * Array position equals element index. Entries are made nullable exactly
     * where deserialize uses decodeNullableSerializableElement: 2, 6, 10, 13 and 25.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        // Reads the same lazy array that deserialize and serialize use, so all three use one
        // serializer per index.
        val serializers = ResourceDetailEntity.lazySerializers
        // Entries 11, 12 and 21 carry no .nullable, matching the non-null decode used for authors,
        // categories and trialToc.
        return arrayOf(
                StringSerializer,
                StringSerializer,
                StringSerializer.nullable,
                StringSerializer, StringSerializer,
                StringSerializer, StringSerializer.nullable, StringSerializer, StringSerializer, IntSerializer,
                (serializers[10].value as KSerializer<Any>).nullable,
                serializers[11].value,
                serializers[12].value,
                (serializers[13].value as KSerializer<Any>).nullable,
                LongSerializer, FloatSerializer, FloatSerializer,
                IntSerializer, IntSerializer, IntSerializer,
                IntSerializer,
                serializers[21].value,
                BooleanSerializer, StringSerializer,
                BooleanSerializer, BooleanSerializer.nullable
        )
    }

    /**
     * Writes indices 0 through 25 in order inside one structure. Each comparison value below
     * equals the default that deserialize assigns to a missing element. For example, allowTts of 1
     * is left out and restored as 1 on decoding, while an allowTts of 0 is written.
     */
    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: ResourceDetailEntity) {
        val serialDesc: SerialDescriptor = descriptor

        // Paired with endStructure at the end of this method, after all 26 guards.
        val output: CompositeEncoder = encoder.beginStructure(serialDesc)

        val `serialize$self`: ResourceDetailEntity = value

        // Entries 10, 11, 12, 13 and 21 of this array serve the list elements below.
        val serializers = ResourceDetailEntity.lazySerializers


        // Each element is written when shouldEncodeElementDefault is true, or when the value differs
        // from the default deserialize would fill in. Skipping defaults keeps the output short
        // without changing the decoded result.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || `serialize$self`.resourceId != "") {
            output.encodeStringElement(serialDesc, 0, `serialize$self`.resourceId)
        }


        if (output.shouldEncodeElementDefault(serialDesc, 1) || `serialize$self`.resourceTypeId != "") {
            output.encodeStringElement(serialDesc, 1, `serialize$self`.resourceTypeId)
        }


        // A null name differs from an empty string, so it is written out explicitly as null. An
        // empty name is the only value that is skipped.
        if (output.shouldEncodeElementDefault(serialDesc, 2) || `serialize$self`.name != "") {
            output.encodeNullableSerializableElement(serialDesc, 2, StringSerializer, `serialize$self`.name)
        }


        if (output.shouldEncodeElementDefault(serialDesc, 3) || `serialize$self`.abbrName != "") {
            output.encodeStringElement(serialDesc, 3, `serialize$self`.abbrName)
        }


        if (output.shouldEncodeElementDefault(serialDesc, 4) || `serialize$self`.description != "") {
            output.encodeStringElement(serialDesc, 4, `serialize$self`.description)
        }


        if (output.shouldEncodeElementDefault(serialDesc, 5) || `serialize$self`.copyright != "") {
            output.encodeStringElement(serialDesc, 5, `serialize$self`.copyright)
        }


        // cover follows the same rule as name: null is written and only an empty string is
        // skipped.
        if (output.shouldEncodeElementDefault(serialDesc, 6) || `serialize$self`.cover != "") {
            output.encodeNullableSerializableElement(serialDesc, 6, StringSerializer, `serialize$self`.cover)
        }


        if (output.shouldEncodeElementDefault(serialDesc, 7) || `serialize$self`.dataFileName != "") {
            output.encodeStringElement(serialDesc, 7, `serialize$self`.dataFileName)
        }


        if (output.shouldEncodeElementDefault(serialDesc, 8) || `serialize$self`.language != "") {
            output.encodeStringElement(serialDesc, 8, `serialize$self`.language)
        }


        // status is skipped only when it is 0, the value a missing element decodes to.
        if (output.shouldEncodeElementDefault(serialDesc, 9) || `serialize$self`.status != 0) {
            output.encodeIntElement(serialDesc, 9, `serialize$self`.status)
        }


        // files is skipped when null, the same value a missing element decodes to.
        if (output.shouldEncodeElementDefault(serialDesc, 10) || `serialize$self`.files != null) {
            output.encodeNullableSerializableElement(serialDesc, 10, serializers[10].value as KSerializer<List<*>>, `serialize$self`.files)
        }


        // The != comparison uses list equality, so any empty authors list is skipped, whatever
        // List class holds it, and decodes back as an empty ArrayList.
        if (output.shouldEncodeElementDefault(serialDesc, 11) || `serialize$self`.authors != ArrayList<Any?>()) {
            output.encodeSerializableElement(serialDesc, 11, serializers[11].value as KSerializer<List<*>>, `serialize$self`.authors)
        }


        if (output.shouldEncodeElementDefault(serialDesc, 12) || !g0_2.C(`serialize$self`.categories)) {
            // Written through the non-nullable path with the serializer at index 12, matching the
            // decode of categories.
            output.encodeSerializableElement(serialDesc, 12, serializers[12].value as KSerializer<ArrayList<*>>, `serialize$self`.categories)
        }


        if (output.shouldEncodeElementDefault(serialDesc, 13) || `serialize$self`.attributes != null) {
            // attributes, like files, is skipped only when null.
            output.encodeNullableSerializableElement(serialDesc, 13, serializers[13].value as KSerializer<List<*>>, `serialize$self`.attributes)
        }


        // productId is compared against 0L, its missing-element value.
        if (output.shouldEncodeElementDefault(serialDesc, 14) || `serialize$self`.productId != 0L) {
            output.encodeLongElement(serialDesc, 14, `serialize$self`.productId)
        }


        // Floats are compared with compareTo, not ==. As a result, -0.0F compares below 0F and is
        // written, and NaN compares above it and is also written; only a positive zero is skipped.
        if (output.shouldEncodeElementDefault(serialDesc, 15) || `serialize$self`.price.compareTo(0F) != 0) {
            output.encodeFloatElement(serialDesc, 15, `serialize$self`.price)
        }


        if (output.shouldEncodeElementDefault(serialDesc, 16) || `serialize$self`.originalPrice.compareTo(0F) != 0) {
            output.encodeFloatElement(serialDesc, 16, `serialize$self`.originalPrice)
        }


        // allowTranslation is left out only when it equals 1, mirroring the default of 1 in
        // deserialize.
        if (output.shouldEncodeElementDefault(serialDesc, 17) || `serialize$self`.allowTranslation != 1) {
            output.encodeIntElement(serialDesc, 17, `serialize$self`.allowTranslation)
        }


        if (output.shouldEncodeElementDefault(serialDesc, 18) || `serialize$self`.allowTts != 1) {
            output.encodeIntElement(serialDesc, 18, `serialize$self`.allowTts)
        }


        // availableForWdBible and trialPercent default to 0 on both sides.
        if (output.shouldEncodeElementDefault(serialDesc, 19) || `serialize$self`.availableForWdBible != 0) {
            output.encodeIntElement(serialDesc, 19, `serialize$self`.availableForWdBible)
        }


        if (output.shouldEncodeElementDefault(serialDesc, 20) || `serialize$self`.trialPercent != 0) {
            output.encodeIntElement(serialDesc, 20, `serialize$self`.trialPercent)
        }


        if (output.shouldEncodeElementDefault(serialDesc, 21) || !g0_2.C(`serialize$self`.trialToc)) {
            // Uses the serializer at index 21, the same one deserialize reads trialToc with.
            output.encodeSerializableElement(serialDesc, 21, serializers[21].value as KSerializer<ArrayList<*>>, `serialize$self`.trialToc)
        }


        // trialAvailable is written only when true, unless defaults are requested, because false
        // is its missing-element value.
        if (output.shouldEncodeElementDefault(serialDesc, 22) || `serialize$self`.trialAvailable) {
            output.encodeBooleanElement(serialDesc, 22, `serialize$self`.trialAvailable)
        }


        if (output.shouldEncodeElementDefault(serialDesc, 23) || `serialize$self`.trialUnavailableReason != "") {
            output.encodeStringElement(serialDesc, 23, `serialize$self`.trialUnavailableReason)
        }


        // resourceTrialEnabled is written only when false, because a missing element decodes as
        // true.
        if (output.shouldEncodeElementDefault(serialDesc, 24) || !`serialize$self`.resourceTrialEnabled) {
            output.encodeBooleanElement(serialDesc, 24, `serialize$self`.resourceTrialEnabled)
        }


        // canDownload is written only when non-null, since null is both its missing-element value
        // and a possible decoded value.
        if (output.shouldEncodeElementDefault(serialDesc, 25) || `serialize$self`.canDownload != null) {
            output.encodeNullableSerializableElement(serialDesc, 25, BooleanSerializer, `serialize$self`.canDownload)
        }

        // Closes the structure opened by beginStructure, after all 26 guards have run.
        output.endStructure(serialDesc)
    }
}
