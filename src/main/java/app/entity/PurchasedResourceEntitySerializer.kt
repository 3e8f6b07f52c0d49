/*
 * Hand-written kotlinx.serialization serializer for PurchasedResourceEntity with 24 optional
 * elements, indexed 0 to 23 in the order the descriptor adds them. childSerializers, the decode
 * branches and the encode steps all address elements by those indices, and indices 19 to 22 take
 * their serializers from PurchasedResourceEntity.lazySerializers, so these lists must stay
 * aligned. deserialize reads elements in any order into locals, records each seen index in a
 * bitmask, and afterwards fills a new entity, giving every absent element a fixed default.
 * serialize skips each element whose value equals that same default unless the format asks for
 * defaults, so the defaults on both sides must match.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.entity

import app.resource.ResourceDownloadInfo
import app.resource.ResourceDownloadInfoSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.FloatSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import com.pelnetec.talnenia.entity.PurchasedResourceEntity

/**
 * As an object, one instance serves every call; all decode state lives in locals of each call.
 */
object PurchasedResourceEntitySerializer : GeneratedSerializer<PurchasedResourceEntity> {
    /**
     * Element names are the wire keys and each name's position is its index; reordering them
     * shifts every index used below.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.PurchasedResourceEntity",
        this,
        24
    ).apply {
        addElement("resourceId", isOptional = true)
        addElement("orderId", isOptional = true)
        addElement("resourceTypeId", isOptional = true)
        addElement("abbrName", isOptional = true)
        addElement("copyright", isOptional = true)
        addElement("cover", isOptional = true)
        addElement("description", isOptional = true)
        addElement("language", isOptional = true)
        addElement("name", isOptional = true)
        addElement("status", isOptional = true)
        addElement("orderDate", isOptional = true)
        addElement("availableForWdBible", isOptional = true)
        addElement("trialPercent", isOptional = true)
        addElement("allowTts", isOptional = true)
        addElement("productId", isOptional = true)
        addElement("price", isOptional = true)
        addElement("originalPrice", isOptional = true)
        addElement("trialAvailable", isOptional = true)
        addElement("trialUnavailableReason", isOptional = true)
        addElement("authors", isOptional = true)
        addElement("categories", isOptional = true)
        addElement("attributes", isOptional = true)
        addElement("trialToc", isOptional = true)
        addElement("resourceDownloadInfo", isOptional = true)
    }

    /**
     * Position i must hold the serializer of element i; indices 5 and 8 are nullable strings, and
     * the rest of 0 to 18 are non-null strings or primitives.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        // Indexed by element number; entries 19 to 22 are read with !! and .value, so each of
        // those slots must hold a Lazy, or the !! throws.
        val lazyFields = PurchasedResourceEntity.lazySerializers
        return arrayOf(
            StringSerializer,
            LongSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer.nullable,
            StringSerializer,
            StringSerializer,
            StringSerializer.nullable,
            IntSerializer,
            LongSerializer,
            IntSerializer,
            IntSerializer,
            IntSerializer,
            LongSerializer,
            FloatSerializer,
            FloatSerializer,
            BooleanSerializer,
            StringSerializer,
            (lazyFields[19]!!.value as KSerializer<Any>).nullable,
            lazyFields[20]!!.value as KSerializer<*>,
            (lazyFields[21]!!.value as KSerializer<Any>).nullable,
            lazyFields[22]!!.value as KSerializer<*>,
            ResourceDownloadInfoSerializer,
        )
    }

    /**
     * The entity is built only after endStructure, so every element has been read before any
     * default is chosen.
     */
    override fun deserialize(decoder: Decoder): PurchasedResourceEntity {
        val input = decoder.beginStructure(descriptor)
        val lazyFields = PurchasedResourceEntity.lazySerializers
        // These initial values are not what an absent element receives; that is decided after the
        // loop from the bitmask.
        var resourceId: String? = null
        var orderId = 0L
        var resourceTypeId: String? = null
        var abbrName: String? = null
        var copyright: String? = null
        var cover: String? = null
        var description: String? = null
        var language: String? = null
        var name: String? = null
        var status = 0
        var orderDate = 0L
        var availableForWdBible = 0
        var trialPercent = 0
        var allowTts = 0
        var productId = 0L
        var price = 0f
        var originalPrice = 0f
        var trialAvailable = false
        var trialUnavailableReason: String? = null
        var authors: List<LibraryChapter>? = null
        var categories: List<LibraryChapterTag>? = null
        var attributes: List<LibraryChapterHighlight>? = null
        var trialToc: ArrayList<LibraryChapterAnnotation>? = null
        var resourceDownloadInfo: ResourceDownloadInfo? = null
        // Bit i marks element i as read; 24 elements use bits 0 to 23, which fit in an Int.
        var seenMask = 0

        while (true) {
            // -1 is CompositeDecoder.DECODE_DONE and ends the loop; any index above 23 throws
            // UnknownFieldException.
            when (val index = input.decodeElementIndex(descriptor)) {
                -1 -> break
                0 -> {
                    // Each branch reads one element and sets its bit; the bit, not the local's
                    // value, later decides whether the default applies, and a repeated primitive
                    // key simply takes the later value.
                    resourceId = input.decodeStringElement(descriptor, 0); seenMask = seenMask or (1 shl 0)
                }
                1 -> {
                    orderId = input.decodeLongElement(descriptor, 1); seenMask = seenMask or (1 shl 1)
                }
                2 -> {
                    resourceTypeId = input.decodeStringElement(descriptor, 2); seenMask = seenMask or (1 shl 2)
                }
                3 -> {
                    abbrName = input.decodeStringElement(descriptor, 3); seenMask = seenMask or (1 shl 3)
                }
                4 -> {
                    copyright = input.decodeStringElement(descriptor, 4); seenMask = seenMask or (1 shl 4)
                }
                5 -> {
                    // cover is read as a nullable string, so an explicit null is kept rather than
                    // replaced by the empty-string default; name at index 8 works the same way.
                    cover = input.decodeNullableSerializableElement(descriptor, 5, StringSerializer, cover); seenMask = seenMask or (1 shl 5)
                }
                6 -> {
                    description = input.decodeStringElement(descriptor, 6); seenMask = seenMask or (1 shl 6)
                }
                7 -> {
                    language = input.decodeStringElement(descriptor, 7); seenMask = seenMask or (1 shl 7)
                }
                8 -> {
                    name = input.decodeNullableSerializableElement(descriptor, 8, StringSerializer, name); seenMask = seenMask or (1 shl 8)
                }
                9 -> {
                    status = input.decodeIntElement(descriptor, 9); seenMask = seenMask or (1 shl 9)
                }
                10 -> {
                    orderDate = input.decodeLongElement(descriptor, 10); seenMask = seenMask or (1 shl 10)
                }
                11 -> {
                    availableForWdBible = input.decodeIntElement(descriptor, 11); seenMask = seenMask or (1 shl 11)
                }
                12 -> {
                    trialPercent = input.decodeIntElement(descriptor, 12); seenMask = seenMask or (1 shl 12)
                }
                13 -> {
                    allowTts = input.decodeIntElement(descriptor, 13); seenMask = seenMask or (1 shl 13)
                }
                14 -> {
                    productId = input.decodeLongElement(descriptor, 14); seenMask = seenMask or (1 shl 14)
                }
                15 -> {
                    price = input.decodeFloatElement(descriptor, 15); seenMask = seenMask or (1 shl 15)
                }
                16 -> {
                    originalPrice = input.decodeFloatElement(descriptor, 16); seenMask = seenMask or (1 shl 16)
                }
                17 -> {
                    trialAvailable = input.decodeBooleanElement(descriptor, 17); seenMask = seenMask or (1 shl 17)
                }
                18 -> {
                    trialUnavailableReason = input.decodeStringElement(descriptor, 18); seenMask = seenMask or (1 shl 18)
                }
                19 -> {
                    // The lazy serializer is typed as KSerializer<*>, so the result is cast back
                    // to the list type; authors accepts an explicit null.
                    authors = input.decodeNullableSerializableElement(descriptor, 19, lazyFields[19]!!.value as KSerializer<*>, authors) as List<LibraryChapter>?; seenMask = seenMask or (1 shl 19)
                }
                20 -> {
                    // categories is decoded as a non-null element, unlike authors and attributes.
                    categories = input.decodeSerializableElement(descriptor, 20, lazyFields[20]!!.value as KSerializer<*>, categories) as List<LibraryChapterTag>; seenMask = seenMask or (1 shl 20)
                }
                21 -> {
                    attributes = input.decodeNullableSerializableElement(descriptor, 21, lazyFields[21]!!.value as KSerializer<*>, attributes) as List<LibraryChapterHighlight>?; seenMask = seenMask or (1 shl 21)
                }
                22 -> {
                    // The result is cast to ArrayList, so the lazy serializer at index 22 must
                    // produce an ArrayList; any other List type fails this cast.
                    trialToc = input.decodeSerializableElement(descriptor, 22, lazyFields[22]!!.value as KSerializer<*>, trialToc) as ArrayList<LibraryChapterAnnotation>; seenMask = seenMask or (1 shl 22)
                }
                23 -> {
                    // resourceDownloadInfo uses ResourceDownloadInfoSerializer directly instead of
                    // a lazy slot.
                    resourceDownloadInfo = input.decodeSerializableElement(descriptor, 23, ResourceDownloadInfoSerializer, resourceDownloadInfo); seenMask = seenMask or (1 shl 23)
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)

        return PurchasedResourceEntity().apply {
            // The casts to String hold because seen string elements were read with
            // decodeStringElement, which returns non-null values; absent ones get "".
            this.resourceId = if (seenMask and (1 shl 0) == 0) "" else resourceId as String
            this.orderId = if (seenMask and (1 shl 1) == 0) 0L else orderId
            this.resourceTypeId = if (seenMask and (1 shl 2) == 0) "" else resourceTypeId as String
            this.abbrName = if (seenMask and (1 shl 3) == 0) "" else abbrName as String
            this.copyright = if (seenMask and (1 shl 4) == 0) "" else copyright as String
            // An absent cover becomes "", but a decoded null stays null, so null and absent differ
            // after decoding.
            this.cover = if (seenMask and (1 shl 5) == 0) "" else cover
            this.description = if (seenMask and (1 shl 6) == 0) "" else description as String
            this.language = if (seenMask and (1 shl 7) == 0) "" else language as String
            this.name = if (seenMask and (1 shl 8) == 0) "" else name
            this.status = if (seenMask and (1 shl 9) == 0) 0 else status
            this.orderDate = if (seenMask and (1 shl 10) == 0) 0L else orderDate
            this.availableForWdBible = if (seenMask and (1 shl 11) == 0) 0 else availableForWdBible
            this.trialPercent = if (seenMask and (1 shl 12) == 0) 0 else trialPercent
            // allowTts alone defaults to 1, not 0, and serialize also compares it with 1, so both
            // must change together. Example: input without allowTts gives 1, and an entity with
            // allowTts 1 writes no allowTts key.
            this.allowTts = if (seenMask and (1 shl 13) == 0) 1 else allowTts
            this.productId = if (seenMask and (1 shl 14) == 0) 0L else productId
            this.price = if (seenMask and (1 shl 15) == 0) 0f else price
            this.originalPrice = if (seenMask and (1 shl 16) == 0) 0f else originalPrice
            this.trialAvailable = if (seenMask and (1 shl 17) == 0) false else trialAvailable
            this.trialUnavailableReason = if (seenMask and (1 shl 18) == 0) "" else trialUnavailableReason as String
            // Absent lists become fresh empty ArrayLists, while a decoded explicit null for
            // authors stays null.
            this.authors = if (seenMask and (1 shl 19) == 0) arrayListOf() else authors
            this.categories = if (seenMask and (1 shl 20) == 0) arrayListOf() else categories as List<LibraryChapterTag>
            // Unlike the other lists, an absent attributes element becomes null.
            this.attributes = if (seenMask and (1 shl 21) == 0) null else attributes
            this.trialToc = if (seenMask and (1 shl 22) == 0) arrayListOf() else trialToc as ArrayList<LibraryChapterAnnotation>
            // The default is built from this.resourceId, which was set at the top of this block,
            // so an absent element yields info for the decoded id, or for "" if the id was absent
            // too; this must stay after that assignment.
            if (seenMask and (1 shl 23) == 0) {
                this.resourceDownloadInfo = ResourceDownloadInfo(this.resourceId)
            } else {
                this.resourceDownloadInfo = resourceDownloadInfo as ResourceDownloadInfo
            }
        }
    }

    override fun serialize(encoder: Encoder, value: PurchasedResourceEntity) {
        val output = encoder.beginStructure(descriptor)
        val lazy = PurchasedResourceEntity.lazySerializers
        // Each element is written when the format requests defaults or its value differs from the
        // default that deserialize applies, so an omitted key decodes back to the same value.
        // Example: resourceId "" and orderId 0 produce no keys.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.resourceId != "") {
            output.encodeStringElement(descriptor, 0, value.resourceId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.orderId != 0L) {
            output.encodeLongElement(descriptor, 1, value.orderId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.resourceTypeId != "") {
            output.encodeStringElement(descriptor, 2, value.resourceTypeId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.abbrName != "") {
            output.encodeStringElement(descriptor, 3, value.abbrName)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.copyright != "") {
            output.encodeStringElement(descriptor, 4, value.copyright)
        }
        // A null cover differs from "", so it is written as an explicit null and decodes back to
        // null, not to "".
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.cover != "") {
            output.encodeNullableSerializableElement(descriptor, 5, StringSerializer, value.cover)
        }
        if (output.shouldEncodeElementDefault(descriptor, 6) || value.description != "") {
            output.encodeStringElement(descriptor, 6, value.description)
        }
        if (output.shouldEncodeElementDefault(descriptor, 7) || value.language != "") {
            output.encodeStringElement(descriptor, 7, value.language)
        }
        if (output.shouldEncodeElementDefault(descriptor, 8) || value.name != "") {
            output.encodeNullableSerializableElement(descriptor, 8, StringSerializer, value.name)
        }
        if (output.shouldEncodeElementDefault(descriptor, 9) || value.status != 0) {
            output.encodeIntElement(descriptor, 9, value.status)
        }
        if (output.shouldEncodeElementDefault(descriptor, 10) || value.orderDate != 0L) {
            output.encodeLongElement(descriptor, 10, value.orderDate)
        }
        if (output.shouldEncodeElementDefault(descriptor, 11) || value.availableForWdBible != 0) {
            output.encodeIntElement(descriptor, 11, value.availableForWdBible)
        }
        if (output.shouldEncodeElementDefault(descriptor, 12) || value.trialPercent != 0) {
            output.encodeIntElement(descriptor, 12, value.trialPercent)
        }
        // The check is against 1, the decode default, so allowTts 0 is written and allowTts 1 is
        // left out.
        if (output.shouldEncodeElementDefault(descriptor, 13) || value.allowTts != 1) {
            output.encodeIntElement(descriptor, 13, value.allowTts)
        }
        if (output.shouldEncodeElementDefault(descriptor, 14) || value.productId != 0L) {
            output.encodeLongElement(descriptor, 14, value.productId)
        }
        // A price of 0f is left out and decodes back to 0f.
        if (output.shouldEncodeElementDefault(descriptor, 15) || value.price.compareTo(0f) != 0) {
            output.encodeFloatElement(descriptor, 15, value.price)
        }
        if (output.shouldEncodeElementDefault(descriptor, 16) || value.originalPrice.compareTo(0f) != 0) {
            output.encodeFloatElement(descriptor, 16, value.originalPrice)
        }
        // trialAvailable is written only when true, because false is its default.
        if (output.shouldEncodeElementDefault(descriptor, 17) || value.trialAvailable) {
            output.encodeBooleanElement(descriptor, 17, value.trialAvailable)
        }
        if (output.shouldEncodeElementDefault(descriptor, 18) || value.trialUnavailableReason != "") {
            output.encodeStringElement(descriptor, 18, value.trialUnavailableReason)
        }
        // != against an empty ArrayList uses list equality, so any empty authors list is skipped,
        // while null is written as an explicit null.
        if (output.shouldEncodeElementDefault(descriptor, 19) || value.authors != arrayListOf<Any>()) {
            output.encodeNullableSerializableElement(descriptor, 19, lazy[19]!!.value as KSerializer<Any>, value.authors)
        }
        if (output.shouldEncodeElementDefault(descriptor, 20) || value.categories != arrayListOf<Any>()) {
            output.encodeSerializableElement(descriptor, 20, lazy[20]!!.value as KSerializer<Any>, value.categories)
        }
        // attributes defaults to null, so any non-null list, even an empty one, is written.
        if (output.shouldEncodeElementDefault(descriptor, 21) || value.attributes != null) {
            output.encodeNullableSerializableElement(descriptor, 21, lazy[21]!!.value as KSerializer<Any>, value.attributes)
        }
        // An empty trialToc is left out and decodes back to an empty ArrayList.
        if (output.shouldEncodeElementDefault(descriptor, 22) || value.trialToc.isNotEmpty()) {
            output.encodeSerializableElement(descriptor, 22, lazy[22]!!.value as KSerializer<Any>, value.trialToc)
        }
        // A fresh ResourceDownloadInfo(value.resourceId) is built and compared through its equals;
        // info matching it is left out, and deserialize rebuilds it from the decoded resourceId.
        if (output.shouldEncodeElementDefault(descriptor, 23) || value.resourceDownloadInfo != ResourceDownloadInfo(value.resourceId)) {
            output.encodeSerializableElement(descriptor, 23, ResourceDownloadInfoSerializer, value.resourceDownloadInfo)
        }
        output.endStructure(descriptor)
    }
}
