/*
 * Maps the ResourceDetail model to and from a 26-element structure whose serial name is
 * SyncResourceDetailResponse, with every element optional. deserialize reads elements in any order
 * into locals that start at per-field defaults, then builds a ResourceDetail(0) and assigns each
 * property once the structure ends. serialize writes an element only when the format asks for
 * defaults or the value differs from that same default. Collection serializers come from
 * ResourceDetail.typeSerializers by element index, and all three methods share the descriptor's
 * index order.
 */
package app.network2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
@Suppress("DuplicatedCode", "UNCHECKED_CAST")
object SyncResourceDetailResponseSerializer : GeneratedSerializer<ResourceDetail> {
    /**
     * This index order is the contract for the when branches, the serialize calls and the
     * childSerializers array. Every element is marked optional, so any subset of keys decodes.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.network.SyncResourceDetailResponse", this, 26).also {
            it.addElement("resourceId", true)
            it.addElement("resourceTypeId", true)
            it.addElement("name", true)
            it.addElement("abbrName", true)
            it.addElement("description", true)
            it.addElement("copyright", true)
            it.addElement("cover", true)
            it.addElement("dataFileName", true)
            it.addElement("language", true)
            it.addElement("status", true)
            it.addElement("syncKey", true)
            it.addElement("resourceSyncKey", true)
            it.addElement("files", true)
            it.addElement("authors", true)
            it.addElement("categories", true)
            it.addElement("attributes", true)
            it.addElement("productId", true)
            it.addElement("price", true)
            it.addElement("originalPrice", true)
            it.addElement("allowTranslation", true)
            it.addElement("allowTts", true)
            it.addElement("availableForWdBible", true)
            it.addElement("trialPercent", true)
            it.addElement("trialToc", true)
            it.addElement("trialAvailable", true)
            it.addElement("trialUnavailableReason", true)
        }

    /**
     * An index beyond 25 throws UnknownFieldException, and the loop ends when the decoder returns
     * -1.
     */
    override fun deserialize(decoder: Decoder): ResourceDetail {
        val serialDesc = descriptor
        // Only entries 12, 13, 14, 15 and 23 are read, each through .value, for files, authors,
        // categories, attributes and trialToc.
        val ser_typeSerializers = ResourceDetail.typeSerializers
        val inp = decoder.beginStructure(serialDesc)
        // These initial values act as the defaults for absent keys. They are also the values
        // serialize compares against when deciding to leave a field out.
        var part0 = ""
        var part1 = ""
        var part2: String? = null
        var part3 = ""
        var part4 = ""
        var part5 = ""
        var part6: String? = null
        var part7 = ""
        var part8 = ""
        var part9 = 0
        var part10 = 0L
        var part11: Long? = null
        var part12: List<ResourceFile>? = null
        var part13: List<Author>? = null
        var part14: ArrayList<String>? = null
        var part15: List<String>? = null
        var part16 = 0L
        var part17 = 0.0f
        var part18 = 0.0f
        // allowTranslation and allowTts default to 1 rather than 0, both here and in the serialize
        // checks, so an absent key means 1.
        var part19 = 1
        var part20 = 1
        var part21 = 0
        var part22 = 0
        var part23: ArrayList<TrialTocItem>? = null
        var part24 = false
        var part25 = ""
        var last = true
        // This mask has one bit per index, from 0x1 for index 0 up to 0x2000000 for index 25. Only
        // bits 0x4 and 0x40 are read after the loop.
        var i = 0
        while (last) {
            when (val p = inp.decodeElementIndex(serialDesc)) {
                -1 -> last = false
                0 -> { part0 = inp.decodeStringElement(serialDesc, 0); i = i or 0x1 }
                1 -> { part1 = inp.decodeStringElement(serialDesc, 1); i = i or 0x2 }
                // This is a nullable decode, so an explicit null sets part2 to null and still sets
                // bit 0x4, unlike an absent key. The current local is passed in as the previous
                // value.
                2 -> { part2 = inp.decodeNullableSerializableElement(serialDesc, 2, String.serializer(), part2) as String?; i = i or 0x4 }
                3 -> { part3 = inp.decodeStringElement(serialDesc, 3); i = i or 0x8 }
                4 -> { part4 = inp.decodeStringElement(serialDesc, 4); i = i or 0x10 }
                5 -> { part5 = inp.decodeStringElement(serialDesc, 5); i = i or 0x20 }
                6 -> { part6 = inp.decodeNullableSerializableElement(serialDesc, 6, String.serializer(), part6) as String?; i = i or 0x40 }
                7 -> { part7 = inp.decodeStringElement(serialDesc, 7); i = i or 0x80 }
                8 -> { part8 = inp.decodeStringElement(serialDesc, 8); i = i or 0x100 }
                9 -> { part9 = inp.decodeIntElement(serialDesc, 9); i = i or 0x200 }
                10 -> { part10 = inp.decodeLongElement(serialDesc, 10); i = i or 0x400 }
                11 -> { part11 = inp.decodeNullableSerializableElement(serialDesc, 11, Long.serializer(), part11) as Long?; i = i or 0x800 }
                12 -> { part12 = inp.decodeNullableSerializableElement(serialDesc, 12, ser_typeSerializers[12].value, part12) as List<ResourceFile>?; i = i or 0x1000 }
                // authors, categories (14) and trialToc (23) are decoded as non-null. Their locals
                // therefore stay null only when the key is absent, and they are replaced by empty
                // lists below.
                13 -> { part13 = inp.decodeSerializableElement(serialDesc, 13, ser_typeSerializers[13].value, part13) as List<Author>?; i = i or 0x2000 }
                14 -> { part14 = inp.decodeSerializableElement(serialDesc, 14, ser_typeSerializers[14].value, part14) as ArrayList<String>?; i = i or 0x4000 }
                15 -> { part15 = inp.decodeNullableSerializableElement(serialDesc, 15, ser_typeSerializers[15].value, part15) as List<String>?; i = i or 0x8000 }
                16 -> { part16 = inp.decodeLongElement(serialDesc, 16); i = i or 0x10000 }
                17 -> { part17 = inp.decodeFloatElement(serialDesc, 17); i = i or 0x20000 }
                18 -> { part18 = inp.decodeFloatElement(serialDesc, 18); i = i or 0x40000 }
                19 -> { part19 = inp.decodeIntElement(serialDesc, 19); i = i or 0x80000 }
                20 -> { part20 = inp.decodeIntElement(serialDesc, 20); i = i or 0x100000 }
                21 -> { part21 = inp.decodeIntElement(serialDesc, 21); i = i or 0x200000 }
                22 -> { part22 = inp.decodeIntElement(serialDesc, 22); i = i or 0x400000 }
                23 -> { part23 = inp.decodeSerializableElement(serialDesc, 23, ser_typeSerializers[23].value, part23) as ArrayList<TrialTocItem>?; i = i or 0x800000 }
                24 -> { part24 = inp.decodeBooleanElement(serialDesc, 24); i = i or 0x1000000 }
                25 -> { part25 = inp.decodeStringElement(serialDesc, 25); i = i or 0x2000000 }
                else -> throw UnknownFieldException(p)
            }
        }
        inp.endStructure(serialDesc)
        // The object is created from a lone 0 argument and then filled property by property from
        // the locals.
        val ret = ResourceDetail(0)
        ret.resourceId = part0
        ret.resourceTypeId = part1
        // name and cover tell absent apart from null: a missing key gives "", an explicit null
        // stays null, and a string is kept as it is.
        ret.name = if ((i and 0x4) == 0) "" else part2
        ret.abbrName = part3
        ret.description = part4
        ret.copyright = part5
        ret.cover = if ((i and 0x40) == 0) "" else part6
        ret.dataFileName = part7
        ret.language = part8
        ret.status = part9
        ret.syncKey = part10
        // resourceSyncKey, files and attributes stay null when absent, which matches the null
        // checks in serialize.
        ret.resourceSyncKey = part11
        ret.files = part12
        ret.authors = part13 ?: ArrayList<Author>()
        ret.categories = part14 ?: ArrayList<String>()
        ret.attributes = part15
        ret.productId = part16
        ret.price = part17
        ret.originalPrice = part18
        ret.allowTranslation = part19
        ret.allowTts = part20
        ret.availableForWdBible = part21
        ret.trialPercent = part22
        ret.trialToc = part23 ?: ArrayList<TrialTocItem>()
        ret.trialAvailable = part24
        ret.trialUnavailableReason = part25
        return ret
    }

    override fun serialize(encoder: Encoder, v: ResourceDetail) {
        val serialDesc = descriptor
        val ser_typeSerializers = ResourceDetail.typeSerializers
        val ser = encoder.beginStructure(serialDesc)
        // Each element follows the same rule: it is written if the format asks for defaults or the
        // value differs from its decode default. Otherwise the key is left out, and decoding
        // restores the same value.
        if (ser.shouldEncodeElementDefault(serialDesc, 0) || (v.resourceId != "")) ser.encodeStringElement(serialDesc, 0, v.resourceId)
        if (ser.shouldEncodeElementDefault(serialDesc, 1) || (v.resourceTypeId != "")) ser.encodeStringElement(serialDesc, 1, v.resourceTypeId)
        // A null name is not "", so it is written as an explicit null through the nullable String
        // serializer; the same holds for cover.
        if (ser.shouldEncodeElementDefault(serialDesc, 2) || (v.name != "")) ser.encodeNullableSerializableElement(serialDesc, 2, String.serializer(), v.name)
        if (ser.shouldEncodeElementDefault(serialDesc, 3) || (v.abbrName != "")) ser.encodeStringElement(serialDesc, 3, v.abbrName)
        if (ser.shouldEncodeElementDefault(serialDesc, 4) || (v.description != "")) ser.encodeStringElement(serialDesc, 4, v.description)
        if (ser.shouldEncodeElementDefault(serialDesc, 5) || (v.copyright != "")) ser.encodeStringElement(serialDesc, 5, v.copyright)
        if (ser.shouldEncodeElementDefault(serialDesc, 6) || (v.cover != "")) ser.encodeNullableSerializableElement(serialDesc, 6, String.serializer(), v.cover)
        if (ser.shouldEncodeElementDefault(serialDesc, 7) || (v.dataFileName != "")) ser.encodeStringElement(serialDesc, 7, v.dataFileName)
        if (ser.shouldEncodeElementDefault(serialDesc, 8) || (v.language != "")) ser.encodeStringElement(serialDesc, 8, v.language)
        if (ser.shouldEncodeElementDefault(serialDesc, 9) || (v.status != 0)) ser.encodeIntElement(serialDesc, 9, v.status)
        if (ser.shouldEncodeElementDefault(serialDesc, 10) || (v.syncKey != 0L)) ser.encodeLongElement(serialDesc, 10, v.syncKey)
        // resourceSyncKey has null as its default, so any non-null value is written, 0 included.
        if (ser.shouldEncodeElementDefault(serialDesc, 11) || (v.resourceSyncKey != null)) ser.encodeNullableSerializableElement(serialDesc, 11, Long.serializer(), v.resourceSyncKey)
        // Collection serializers are cast to KSerializer<Any> because the typeSerializers entries
        // carry no element type. These casts are unchecked.
        if (ser.shouldEncodeElementDefault(serialDesc, 12) || (v.files != null)) ser.encodeNullableSerializableElement(serialDesc, 12, ser_typeSerializers[12].value as KSerializer<Any>, v.files)
        // List equality compares content, so any empty authors list, ArrayList included, counts as
        // the default and is left out.
        if (ser.shouldEncodeElementDefault(serialDesc, 13) || (v.authors != emptyList<Author>())) ser.encodeSerializableElement(serialDesc, 13, ser_typeSerializers[13].value as KSerializer<Any>, v.authors)
        if (ser.shouldEncodeElementDefault(serialDesc, 14) || v.categories.isNotEmpty()) ser.encodeSerializableElement(serialDesc, 14, ser_typeSerializers[14].value as KSerializer<Any>, v.categories)
        if (ser.shouldEncodeElementDefault(serialDesc, 15) || (v.attributes != null)) ser.encodeNullableSerializableElement(serialDesc, 15, ser_typeSerializers[15].value as KSerializer<Any>, v.attributes)
        if (ser.shouldEncodeElementDefault(serialDesc, 16) || (v.productId != 0L)) ser.encodeLongElement(serialDesc, 16, v.productId)
        // Float.compareTo orders -0.0f below 0.0f and NaN above it, so -0.0f and NaN prices are
        // written while only 0.0f is skipped.
        if (ser.shouldEncodeElementDefault(serialDesc, 17) || (v.price.compareTo(0.0f) != 0)) ser.encodeFloatElement(serialDesc, 17, v.price)
        if (ser.shouldEncodeElementDefault(serialDesc, 18) || (v.originalPrice.compareTo(0.0f) != 0)) ser.encodeFloatElement(serialDesc, 18, v.originalPrice)
        // Unlike the neighbouring ints, allowTranslation and allowTts are skipped when they equal
        // 1, so a 0 is always written.
        if (ser.shouldEncodeElementDefault(serialDesc, 19) || (v.allowTranslation != 1)) ser.encodeIntElement(serialDesc, 19, v.allowTranslation)
        if (ser.shouldEncodeElementDefault(serialDesc, 20) || (v.allowTts != 1)) ser.encodeIntElement(serialDesc, 20, v.allowTts)
        if (ser.shouldEncodeElementDefault(serialDesc, 21) || (v.availableForWdBible != 0)) ser.encodeIntElement(serialDesc, 21, v.availableForWdBible)
        if (ser.shouldEncodeElementDefault(serialDesc, 22) || (v.trialPercent != 0)) ser.encodeIntElement(serialDesc, 22, v.trialPercent)
        if (ser.shouldEncodeElementDefault(serialDesc, 23) || v.trialToc.isNotEmpty()) ser.encodeSerializableElement(serialDesc, 23, ser_typeSerializers[23].value as KSerializer<Any>, v.trialToc)
        // trialAvailable is written only when true, unless defaults are requested, because false
        // is its decode default.
        if (ser.shouldEncodeElementDefault(serialDesc, 24) || v.trialAvailable) ser.encodeBooleanElement(serialDesc, 24, v.trialAvailable)
        if (ser.shouldEncodeElementDefault(serialDesc, 25) || (v.trialUnavailableReason != "")) ser.encodeStringElement(serialDesc, 25, v.trialUnavailableReason)
        ser.endStructure(serialDesc)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val ser_typeSerializers = ResourceDetail.typeSerializers
        val serS = String.serializer()
        val serI = Int.serializer()
        val serL = Long.serializer()
        val serF = Float.serializer()
        // Entries follow descriptor order. Indices 2, 6, 11, 12 and 15 are wrapped with nullable
        // to match their nullable decode and encode calls, while 13, 14 and 23 stay non-null.
        return arrayOf(serS, serS, serS.nullable, serS, serS, serS, serS.nullable, serS, serS, serI, serL, serL.nullable, (ser_typeSerializers[12].value as KSerializer<Any>).nullable, ser_typeSerializers[13].value, ser_typeSerializers[14].value, (ser_typeSerializers[15].value as KSerializer<Any>).nullable, serL, serF, serF, serI, serI, serI, serI, ser_typeSerializers[23].value, Boolean.serializer(), serS)
    }
}
