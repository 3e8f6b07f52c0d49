/*
 * Converts Book objects to and from any kotlinx.serialization format using a fixed descriptor of
 * 53 optional elements, each with a name and an index. The descriptor fixes each element's name
 * and index. childSerializers supplies a serializer for every index in that same order.
 * Deserialize and serialize both branch on those indices, so all four must be edited together.
 * Deserialize takes elements in whatever order the decoder yields them, records which ones were
 * present in two bit masks, then fills a new Book, giving every absent field a fixed fallback.
 * Serialize skips a field whose value equals that fallback unless the encoder asks for defaults,
 * so omitted fields come back unchanged.
 */
package entity.store.serializers

import com.google.android.gms.internal.play_billing.g0_2
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.FloatSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * A stateless singleton: nothing here changes after initialization, so one instance serves every
 * call. It is also its own element serializer for index 50, so a nested Book under that index is
 * read and written by these same rules, once per level of nesting.
 */
@Suppress("DuplicatedCode")
object ProductDetailEntitySerializer : kotlinx.serialization.internal.GeneratedSerializer<Book> {
    /** Book's element serializer at [index], from its Java `$childSerializers` table. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> child(index: Int): KSerializer<T> = Book.`$childSerializers`[index].value as KSerializer<T>

    /**
     * Passing this as the generated serializer lets the descriptor take element descriptors from
     * childSerializers. The count 53 must equal the number of addElement calls below. Each call's
     * second argument true marks the element optional, which is why deserialize accepts input
     * lacking any of them and substitutes a fallback instead of failing.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.ProductDetailEntity", this, 53).apply {
            // Index 0. Each later call takes the next index in call order, so inserting or moving
            // a name renumbers everything after it. childSerializers, the when branches and mask
            // bits in deserialize, and the checks in serialize all address elements by these
            // numbers.
            addElement("productId", true)
            addElement("productType", true)
            addElement("resourceId", true)
            addElement("trialResourceId", true)
            addElement("trialPercent", true)
            addElement("trialToc", true)
            addElement("allowTranslation", true)
            addElement("allowTts", true)
            addElement("language", true)
            addElement("title", true)
            addElement("price", true)
            addElement("priceCNY", true)
            addElement("originalPrice", true)
            addElement("discount", true)
            addElement("currency", true)
            addElement("cover", true)
            addElement("description", true)
            addElement("publisherId", true)
            addElement("publisherName", true)
            addElement("translators", true)
            addElement("translatorNames", true)
            addElement("originalTitle", true)
            addElement("publisherType", true)
            addElement("publisherSubUri", true)
            addElement("pages", true)
            addElement("words", true)
            addElement("publicationYear", true)
            addElement("publicationMonth", true)
            addElement("releaseYear", true)
            addElement("releaseMonth", true)
            addElement("layoutType", true)
            // Index 31, the last element whose presence bit fits in deserialize's first Int mask,
            // where it is the sign bit; from the next element on, the bits move to the second
            // mask.
            addElement("isbn", true)
            addElement("categoryId", true)
            addElement("categoryName", true)
            addElement("availableForWDBible", true)
            addElement("trialAvailable", true)
            addElement("trialUnavailableReason", true)
            addElement("toc", true)
            addElement("purchased", true)
            addElement("status", true)
            addElement("purchaseSeparately", true)
            addElement("authors", true)
            addElement("basicInfo", true)
            addElement("subProducts", true)
            addElement("files", true)
            addElement("relatedProducts", true)
            addElement("inFavorite", true)
            addElement("inShoppingCart", true)
            addElement("activities", true)
            addElement("coupons", true)
            // Index 50: its serializer is this object made nullable, so the element holds a whole
            // nested Book or null.
            addElement("linkedProduct", true)
            addElement("resourceTrialEnabled", true)
            // Index 52, the last. Another element would need a count of 54 above, a new
            // childSerializers entry, and bit 1 shl 21 (2097152) in the second mask.
            addElement("canDownload", true)
        }

    /**
     * Entry i is the serializer for element i and must agree with the decode call deserialize
     * makes for that index: primitive serializers where it calls decodeLong, Int, String, Float or
     * BooleanElement, and child(i) for the collection elements 5 and 41 to 45. Entries 48, 49, 50
     * and 52 are wrapped in nullable, matching the decodeNullableSerializableElement calls, and
     * entry 50 is this object itself. Serializers for 5, 41 to 45, 48 and 49 come from Book's
     * `$childSerializers` table at the same index, so that table must cover those positions.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf(
        LongSerializer,
        IntSerializer,
        StringSerializer,
        StringSerializer,
        IntSerializer,
        child<Any>(5),
        IntSerializer,
        IntSerializer,
        StringSerializer,
        StringSerializer,
        FloatSerializer,
        FloatSerializer,
        FloatSerializer,
        FloatSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        LongSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        IntSerializer,
        StringSerializer,
        IntSerializer,
        IntSerializer,
        IntSerializer,
        IntSerializer,
        IntSerializer,
        IntSerializer,
        IntSerializer,
        StringSerializer,
        LongSerializer,
        StringSerializer,
        IntSerializer,
        BooleanSerializer,
        StringSerializer,
        StringSerializer,
        IntSerializer,
        IntSerializer,
        IntSerializer,
        child<Any>(41),
        child<Any>(42),
        child<Any>(43),
        child<Any>(44),
        child<Any>(45),
        IntSerializer,
        IntSerializer,
        child<Any>(48).nullable,
        child<Any>(49).nullable,
        (this as KSerializer<Any>).nullable,
        BooleanSerializer,
        BooleanSerializer.nullable
    )

    /**
     * Builds a Book from one structure in three phases. A loop decodes elements into
     * index-numbered locals and sets a presence bit per index. Then endStructure closes the input.
     * Last, a pass copies each local into a fresh Book or, where its bit is clear, a fixed
     * fallback. A missing element never fails decoding; an index the decoder reports outside 0 to
     * 52, other than -1, throws UnknownFieldException.
     */
    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): Book {
        val descriptor = descriptor
        // The composite decoder opened here carries every element read and must be closed by
        // endStructure after the loop, before the Book is built.
        val composite = decoder.beginStructure(descriptor)
        // localN holds element N. Reference locals start null and stay null while their element is
        // absent. The primitive locals get zero values just below only so they are definitely
        // assigned; the values used for absent fields are chosen after the loop, not here.
        var local0: Long
        var local1: Int
        var local2: String? = null
        var local3: String? = null
        var local4: Int
        var local5: ArrayList<Subject>? = null
        var local6: Int
        var local7: Int
        var local8: String? = null
        var local9: String? = null
        var local10: Float
        var local11: Float
        var local12: Float
        var local13: Float
        var local14: String? = null
        var local15: String? = null
        var local16: String? = null
        var local17: Long
        var local18: String? = null
        var local19: String? = null
        var local20: String? = null
        var local21: String? = null
        var local22: Int
        var local23: String? = null
        var local24: Int
        var local25: Int
        var local26: Int
        var local27: Int
        var local28: Int
        var local29: Int
        var local30: Int
        var local31: String? = null
        var local32: Long
        var local33: String? = null
        var local34: Int
        var local35: Boolean
        var local36: String? = null
        var local37: String? = null
        var local38: Int
        var local39: Int
        var local40: Int
        var local41: ArrayList<String>? = null
        var local42: ArrayList<Book>? = null
        var local43: ArrayList<String>? = null
        var local44: ArrayList<String>? = null
        var local45: ArrayList<String>? = null
        var local46: Int
        var local47: Int
        var local48: ArrayList<Subject>? = null
        var local49: ArrayList<Progress>? = null
        var local50: Book? = null
        var local51: Boolean
        var local52: Boolean? = null
        // Set only by the -1 branch, so the loop runs until the decoder signals that the structure
        // is finished.
        var readAll = false
        // One bit per element index records which fields were present in the input.
        var variableMask = 0
        // Second presence mask, for indices 32 to 52: index i sets bit 1 shl (i - 32), so index 41
        // sets 512 and index 52 sets 1048576. Two masks are needed because an Int holds only 32
        // bits.
        var variableMask4 = 0
        local0 = 0L
        local1 = 0
        local4 = 0
        local6 = 0
        local7 = 0
        local10 = 0.0f
        local11 = 0.0f
        local12 = 0.0f
        local13 = 0.0f
        local17 = 0L
        local22 = 0
        local24 = 0
        local25 = 0
        local26 = 0
        local27 = 0
        local28 = 0
        local29 = 0
        local30 = 0
        local32 = 0L
        local34 = 0
        local35 = false
        local38 = 0
        local39 = 0
        local40 = 0
        local46 = 0
        local47 = 0
        local51 = false
        // decodeElementIndex may return indices in any order, so each branch stores its value and
        // sets its bit on its own. If an index repeats, the later read overwrites the local, and
        // the bit is already set.
        while (!readAll) {
            val index = composite.decodeElementIndex(descriptor)
            when (index) {
                -1 -> {
                    // -1 is the decoder's end-of-structure signal, CompositeDecoder.DECODE_DONE.
                    readAll = true
                }

                0 -> {
                    local0 = composite.decodeLongElement(descriptor, 0)
                    // In the first mask, index i sets bit 1 shl i: index 0 sets 1, index 10 sets
                    // 1024, index 30 sets 1073741824.
                    variableMask = variableMask or 1
                }

                1 -> {
                    local1 = composite.decodeIntElement(descriptor, 1)
                    variableMask = variableMask or 2
                }

                2 -> {
                    // decodeStringElement returns a non-null String, which is what lets the later
                    // !! on local2 hold whenever 4 is set in the mask.
                    local2 = composite.decodeStringElement(descriptor, 2)
                    variableMask = variableMask or 4
                }

                3 -> {
                    local3 = composite.decodeStringElement(descriptor, 3)
                    variableMask = variableMask or 8
                }

                4 -> {
                    local4 = composite.decodeIntElement(descriptor, 4)
                    variableMask = variableMask or 16
                }

                5 -> {
                    // The current local5, null on first sight, is handed over as the previous
                    // value, and whatever the child serializer returns replaces it.
                    local5 = composite.decodeSerializableElement(descriptor, 5, child(5), local5)
                    variableMask = variableMask or 32
                }

                6 -> {
                    local6 = composite.decodeIntElement(descriptor, 6)
                    variableMask = variableMask or 64
                }

                7 -> {
                    local7 = composite.decodeIntElement(descriptor, 7)
                    variableMask = variableMask or 128
                }

                8 -> {
                    local8 = composite.decodeStringElement(descriptor, 8)
                    variableMask = variableMask or 256
                }

                9 -> {
                    local9 = composite.decodeStringElement(descriptor, 9)
                    variableMask = variableMask or 512
                }

                10 -> {
                    local10 = composite.decodeFloatElement(descriptor, 10)
                    variableMask = variableMask or 1024
                }

                11 -> {
                    local11 = composite.decodeFloatElement(descriptor, 11)
                    variableMask = variableMask or 2048
                }

                12 -> {
                    local12 = composite.decodeFloatElement(descriptor, 12)
                    variableMask = variableMask or 4096
                }

                13 -> {
                    local13 = composite.decodeFloatElement(descriptor, 13)
                    variableMask = variableMask or 8192
                }

                14 -> {
                    local14 = composite.decodeStringElement(descriptor, 14)
                    variableMask = variableMask or 16384
                }

                15 -> {
                    local15 = composite.decodeStringElement(descriptor, 15)
                    variableMask = variableMask or 32768
                }

                16 -> {
                    local16 = composite.decodeStringElement(descriptor, 16)
                    variableMask = variableMask or 65536
                }

                17 -> {
                    local17 = composite.decodeLongElement(descriptor, 17)
                    variableMask = variableMask or 131072
                }

                18 -> {
                    local18 = composite.decodeStringElement(descriptor, 18)
                    variableMask = variableMask or 262144
                }

                19 -> {
                    local19 = composite.decodeStringElement(descriptor, 19)
                    variableMask = variableMask or 524288
                }

                20 -> {
                    local20 = composite.decodeStringElement(descriptor, 20)
                    variableMask = variableMask or 1048576
                }

                21 -> {
                    local21 = composite.decodeStringElement(descriptor, 21)
                    variableMask = variableMask or 2097152
                }

                22 -> {
                    local22 = composite.decodeIntElement(descriptor, 22)
                    variableMask = variableMask or 4194304
                }

                23 -> {
                    local23 = composite.decodeStringElement(descriptor, 23)
                    variableMask = variableMask or 8388608
                }

                24 -> {
                    local24 = composite.decodeIntElement(descriptor, 24)
                    variableMask = variableMask or 16777216
                }

                25 -> {
                    local25 = composite.decodeIntElement(descriptor, 25)
                    variableMask = variableMask or 33554432
                }

                26 -> {
                    local26 = composite.decodeIntElement(descriptor, 26)
                    variableMask = variableMask or 67108864
                }

                27 -> {
                    local27 = composite.decodeIntElement(descriptor, 27)
                    variableMask = variableMask or 134217728
                }

                28 -> {
                    local28 = composite.decodeIntElement(descriptor, 28)
                    variableMask = variableMask or 268435456
                }

                29 -> {
                    local29 = composite.decodeIntElement(descriptor, 29)
                    variableMask = variableMask or 536870912
                }

                30 -> {
                    local30 = composite.decodeIntElement(descriptor, 30)
                    variableMask = variableMask or 1073741824
                }

                31 -> {
                    local31 = composite.decodeStringElement(descriptor, 31)
                    // Index 31 uses bit 31, the sign bit, which as an Int value is Int.MIN_VALUE;
                    // this fills the first mask.
                    variableMask = variableMask or Int.MIN_VALUE
                }

                32 -> {
                    local32 = composite.decodeLongElement(descriptor, 32)
                    // Index 32 starts over at bit value 1 in variableMask4.
                    variableMask4 = variableMask4 or 1
                }

                33 -> {
                    local33 = composite.decodeStringElement(descriptor, 33)
                    variableMask4 = variableMask4 or 2
                }

                34 -> {
                    local34 = composite.decodeIntElement(descriptor, 34)
                    variableMask4 = variableMask4 or 4
                }

                35 -> {
                    // A decoded false still sets 8 in variableMask4, so the result keeps false
                    // either way; presence matters only where the fallback differs from the
                    // decoded value.
                    local35 = composite.decodeBooleanElement(descriptor, 35)
                    variableMask4 = variableMask4 or 8
                }

                36 -> {
                    local36 = composite.decodeStringElement(descriptor, 36)
                    variableMask4 = variableMask4 or 16
                }

                37 -> {
                    local37 = composite.decodeStringElement(descriptor, 37)
                    variableMask4 = variableMask4 or 32
                }

                38 -> {
                    local38 = composite.decodeIntElement(descriptor, 38)
                    variableMask4 = variableMask4 or 64
                }

                39 -> {
                    local39 = composite.decodeIntElement(descriptor, 39)
                    variableMask4 = variableMask4 or 128
                }

                40 -> {
                    local40 = composite.decodeIntElement(descriptor, 40)
                    variableMask4 = variableMask4 or 256
                }

                41 -> {
                    local41 = composite.decodeSerializableElement(descriptor, 41, child(41), local41)
                    variableMask4 = variableMask4 or 512
                }

                42 -> {
                    local42 = composite.decodeSerializableElement(descriptor, 42, child(42), local42)
                    variableMask4 = variableMask4 or 1024
                }

                43 -> {
                    local43 = composite.decodeSerializableElement(descriptor, 43, child(43), local43)
                    variableMask4 = variableMask4 or 2048
                }

                44 -> {
                    local44 = composite.decodeSerializableElement(descriptor, 44, child(44), local44)
                    variableMask4 = variableMask4 or 4096
                }

                45 -> {
                    local45 = composite.decodeSerializableElement(descriptor, 45, child(45), local45)
                    variableMask4 = variableMask4 or 8192
                }

                46 -> {
                    local46 = composite.decodeIntElement(descriptor, 46)
                    variableMask4 = variableMask4 or 16384
                }

                47 -> {
                    local47 = composite.decodeIntElement(descriptor, 47)
                    variableMask4 = variableMask4 or 32768
                }

                48 -> {
                    // An explicit null in the input is decoded here and still sets 65536, so
                    // reviews ends up null both when the element is null and when it is absent.
                    local48 = composite.decodeNullableSerializableElement(descriptor, 48, child(48), local48)
                    variableMask4 = variableMask4 or 65536
                }

                49 -> {
                    local49 = composite.decodeNullableSerializableElement(descriptor, 49, child(49), local49)
                    variableMask4 = variableMask4 or 131072
                }

                50 -> {
                    // Decoding recurses into this same deserialize for the nested Book, which
                    // keeps its own locals and masks.
                    local50 = composite.decodeNullableSerializableElement(descriptor, 50, this, local50)
                    variableMask4 = variableMask4 or 262144
                }

                51 -> {
                    local51 = composite.decodeBooleanElement(descriptor, 51)
                    variableMask4 = variableMask4 or 524288
                }

                52 -> {
                    // decodeNullableSerializableElement handles null itself, so the plain
                    // BooleanSerializer is passed, and the result may be true, false or null.
                    local52 = composite.decodeNullableSerializableElement(descriptor, 52, BooleanSerializer, local52)
                    variableMask4 = variableMask4 or 1048576
                }

                else -> throw kotlinx.serialization.UnknownFieldException(index)
            }
        }
        // Pairs with beginStructure above and must come after the loop; after it, no more elements
        // can be read from this structure.
        composite.endStructure(descriptor)
        // Built with the no-argument constructor and then filled field by field; every field below
        // is assigned, either from its local or from the fallback for that index.
        val result = Book()
        // A clear bit means the element never appeared, so the fallback, here 0L, is used.
        // Otherwise the decoded local wins, even if it equals the fallback.
        result.id = if (variableMask and 1 == 0) 0L else local0
        if (variableMask and 2 == 0) {
            result.type = 0
        } else {
            result.type = local1
        }
        if (variableMask and 4 == 0) {
            result.title = ""
        } else {
            // The !! holds because 4 is set only in the branch that assigned local2 from
            // decodeStringElement.
            result.title = local2!!
        }
        if (variableMask and 8 == 0) {
            result.subtitle = ""
        } else {
            result.subtitle = local3!!
        }
        result.price = if (variableMask and 16 == 0) 0 else local4
        if (variableMask and 32 == 0) {
            // An absent authors element gets a new empty list, so each decoded Book holds its own
            // list rather than one shared instance.
            result.authors = ArrayList<Any?>()
        } else {
            result.authors = local5!!
        }
        if (variableMask and 64 == 0) {
            // The fallback for index 6 is 1, not 0. Serialize compares this field against 1, so a
            // minAge of 1 is the value that may be left out.
            result.minAge = 1
        } else {
            result.minAge = local6
        }
        // Index 7 also falls back to 1 instead of 0.
        result.maxAge = if (variableMask and 128 == 0) 1 else local7
        if (variableMask and 256 == 0) {
            result.isbn = ""
        } else {
            result.isbn = local8!!
        }
        if (variableMask and 512 == 0) {
            result.category = ""
        } else {
            result.category = local9!!
        }
        // Float fields fall back to 0.0f, and serialize leaves out a value that compares equal to
        // 0.0f.
        if (variableMask and 1024 == 0) {
            result.rating = 0.0f
        } else {
            result.rating = local10
        }
        if (variableMask and 2048 == 0) {
            result.ratingCount = 0.0f
        } else {
            result.ratingCount = local11
        }
        if (variableMask and 4096 == 0) {
            result.originalPrice = 0.0f
        } else {
            result.originalPrice = local12
        }
        if (variableMask and 8192 == 0) {
            result.salePrice = 0.0f
        } else {
            result.salePrice = local13
        }
        if (variableMask and 16384 == 0) {
            result.region = ""
        } else {
            result.region = local14!!
        }
        if (variableMask and 32768 == 0) {
            result.territory = ""
        } else {
            result.territory = local15!!
        }
        if (variableMask and 65536 == 0) {
            result.format = ""
        } else {
            result.format = local16!!
        }
        result.released = if (variableMask and 131072 == 0) 0L else local17
        if (variableMask and 262144 == 0) {
            result.publisher = ""
        } else {
            result.publisher = local18!!
        }
        if (variableMask and 524288 == 0) {
            result.series = ""
        } else {
            result.series = local19!!
        }
        if (variableMask and 1048576 == 0) {
            result.narrator = ""
        } else {
            result.narrator = local20!!
        }
        if (variableMask and 2097152 == 0) {
            result.language = ""
        } else {
            result.language = local21!!
        }
        result.duration = if (variableMask and 4194304 == 0) 0 else local22
        if (variableMask and 8388608 == 0) {
            result.description = ""
        } else {
            result.description = local23!!
        }
        result.rank = if (variableMask and 16777216 == 0) 0 else local24
        result.chapters = if (variableMask and 33554432 == 0) 0 else local25
        result.sample = if (variableMask and 67108864 == 0) 0 else local26
        result.words = if (variableMask and 134217728 == 0) 0 else local27
        result.pages = if (variableMask and 268435456 == 0) 0 else local28
        result.fileSize = if (variableMask and 536870912 == 0) 0 else local29
        result.files = if (variableMask and 1073741824 == 0) 0 else local30
        // Index 31's bit is the sign bit, so the test is against Int.MIN_VALUE.
        if (variableMask and Int.MIN_VALUE == 0) {
            result.edition = ""
        } else {
            result.edition = local31!!
        }
        // From index 32 on, presence is read from variableMask4, with bit 1 shl (index - 32).
        result.checksum = if (variableMask4 and 1 == 0) 0L else local32
        if (variableMask4 and 2 == 0) {
            result.summary = ""
        } else {
            result.summary = local33!!
        }
        result.discount = if (variableMask4 and 4 == 0) 0 else local34
        // An absent purchased becomes false, which is also the only value serialize may leave out
        // for index 35.
        result.purchased = if (variableMask4 and 8 == 0) false else local35
        if (variableMask4 and 16 == 0) {
            result.copyright = ""
        } else {
            result.copyright = local36!!
        }
        if (variableMask4 and 32 == 0) {
            result.publisherName = ""
        } else {
            result.publisherName = local37!!
        }
        result.width = if (variableMask4 and 64 == 0) 0 else local38
        // height and weight fall back to 1 while width falls back to 0; serialize's checks for
        // indices 38 to 40 use these same numbers.
        result.height = if (variableMask4 and 128 == 0) 1 else local39
        result.weight = if (variableMask4 and 256 == 0) 1 else local40
        // Absent collection elements 41 to 45 each get a new empty ArrayList. Present ones use the
        // decoded list, and the !! relies on the bit being set only after a decode assigned it.
        result.genres = if (variableMask4 and 512 == 0) ArrayList() else local41!!
        result.subjects = if (variableMask4 and 1024 == 0) ArrayList() else local42!!
        result.images = if (variableMask4 and 2048 == 0) ArrayList() else local43!!
        result.tracks = if (variableMask4 and 4096 == 0) ArrayList() else local44!!
        result.readers = if (variableMask4 and 8192 == 0) ArrayList() else local45!!
        result.sortOrder = if (variableMask4 and 16384 == 0) 0 else local46
        result.version = if (variableMask4 and 32768 == 0) 0 else local47
        // Nullable elements fall back to null, matching serialize, which leaves them out only when
        // they are null.
        if (variableMask4 and 65536 == 0) {
            result.reviews = null
        } else {
            result.reviews = local48
        }
        if (variableMask4 and 131072 == 0) {
            result.related = null
        } else {
            result.related = local49
        }
        // parent is the nested Book from index 50, or null when the element is absent or given as
        // null.
        if (variableMask4 and 262144 == 0) {
            result.parent = null
        } else {
            result.parent = local50
        }
        // hidden falls back to true, the one field whose missing value is true, so serialize
        // writes it only when it is false.
        result.hidden = if (variableMask4 and 524288 == 0) true else local51
        // explicit keeps three states: absent and null both give null, and otherwise it keeps the
        // decoded Boolean.
        if (variableMask4 and 1048576 == 0) {
            result.explicit = null
        } else {
            result.explicit = local52
        }
        return result
    }

    /**
     * Each field is written only when shouldEncodeElementDefault is true or the value differs from
     * the fallback deserialize uses for that index. This keeps omitted fields restoring to the
     * same value.
     */
    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: Book) {
        // Each property is read into a local before the structure opens. A local pairs with an
        // element index through the property on its right, not through its own name: presentPrice
        // holds value.minAge and is written as index 6, and presentDiscount holds value.maxAge as
        // index 7.
        val presentHidden: Boolean = value.hidden
        val presentParent: Book? = value.parent
        val presentReaders: ArrayList<*>? = value.related
        val presentGenres: ArrayList<*>? = value.reviews
        val presentMaxAge: Int = value.version
        val presentMinAge: Int = value.sortOrder
        val presentImages: ArrayList<*> = value.readers
        val presentTracks: ArrayList<*> = value.tracks
        val presentNotes: ArrayList<*> = value.images
        val presentRelated: ArrayList<*> = value.subjects
        val presentReviews: ArrayList<*> = value.genres
        val presentWidth: Int = value.weight
        val presentHeight: Int = value.height
        val presentWeight: Int = value.width
        val presentTerritory: String = value.publisherName
        val presentRegion: String = value.copyright
        val presentExplicit: Boolean = value.purchased
        val presentCategory: Int = value.discount
        val presentNarrator: String = value.summary
        val presentChecksum: Long = value.checksum
        val presentAuthor: String = value.edition
        val presentSample: Int = value.files
        val presentRank: Int = value.fileSize
        val presentWords: Int = value.pages
        val presentFileSize: Int = value.words
        val presentDuration: Int = value.sample
        val presentFiles: Int = value.chapters
        val presentChapters: Int = value.rank
        val presentFormat: String = value.description
        val presentPages: Int = value.duration
        val presentUrl: String = value.language
        val presentPublisherName: String = value.narrator
        val presentEdition: String = value.series
        val presentCopyright: String = value.publisher
        val presentReleased: Long = value.released
        val presentSummary: String = value.format
        val presentLanguage: String = value.region
        val presentRating: Float = value.originalPrice
        val presentPublisher: String = value.category
        val presentIsbn: String = value.isbn
        val presentDiscount: Int = value.maxAge
        val presentPrice: Int = value.minAge
        val presentType: Int = value.price
        val presentSubtitle: String = value.subtitle
        val presentTitle: String = value.title
        val presentProductId: Int = value.type
        val presentId: Long = value.id
        val descriptor = descriptor
        // The composite encoder opened here receives every element write and is closed by
        // endStructure at the end; writes go in ascending index order.
        val composite = encoder.beginStructure(descriptor)
        // When shouldEncodeElementDefault is true, every one of these checks passes and all 53 fields
        // are written, defaults included.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || presentId != 0L) {
            composite.encodeLongElement(descriptor, 0, presentId)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 1) || presentProductId != 0) {
            composite.encodeIntElement(descriptor, 1, presentProductId)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 2) || presentTitle != "") {
            composite.encodeStringElement(descriptor, 2, presentTitle)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 3) || presentSubtitle != "") {
            composite.encodeStringElement(descriptor, 3, presentSubtitle)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 4) || presentType != 0) {
            composite.encodeIntElement(descriptor, 4, presentType)
        }
        // authors is read straight from value. It is left out only when the encoder does not ask
        // for defaults and g0_2.C returns true for the list; when left out, deserialize supplies a
        // new empty list.
        if (composite.shouldEncodeElementDefault(descriptor, 5) || !g0_2.C(value.authors)) {
            composite.encodeSerializableElement(descriptor, 5, child(5), value.authors)
        }
        // Compared against 1, the fallback deserialize gives index 6, so a minAge of 1 is left out
        // and a minAge of 0 is written.
        if (composite.shouldEncodeElementDefault(descriptor, 6) || presentPrice != 1) {
            composite.encodeIntElement(descriptor, 6, presentPrice)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 7) || presentDiscount != 1) {
            composite.encodeIntElement(descriptor, 7, presentDiscount)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 8) || presentIsbn != "") {
            composite.encodeStringElement(descriptor, 8, presentIsbn)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 9) || presentPublisher != "") {
            composite.encodeStringElement(descriptor, 9, presentPublisher)
        }
        // Float fields are compared with compareTo against 0.0f: a rating of 0.0f is left out,
        // while 4.5f is written.
        if (composite.shouldEncodeElementDefault(descriptor, 10) || value.rating.compareTo(0.0f) != 0) {
            composite.encodeFloatElement(descriptor, 10, value.rating)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 11) || value.ratingCount.compareTo(0.0f) != 0) {
            composite.encodeFloatElement(descriptor, 11, value.ratingCount)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 12) || presentRating.compareTo(0.0f) != 0) {
            composite.encodeFloatElement(descriptor, 12, presentRating)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 13) || value.salePrice.compareTo(0.0f) != 0) {
            composite.encodeFloatElement(descriptor, 13, value.salePrice)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 14) || presentLanguage != "") {
            composite.encodeStringElement(descriptor, 14, presentLanguage)
        }
        // territory is read from value directly rather than through a local; the rule is the same
        // as for the other strings, so an empty string is left out.
        if (composite.shouldEncodeElementDefault(descriptor, 15) || value.territory != "") {
            composite.encodeStringElement(descriptor, 15, value.territory)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 16) || presentSummary != "") {
            composite.encodeStringElement(descriptor, 16, presentSummary)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 17) || presentReleased != 0L) {
            composite.encodeLongElement(descriptor, 17, presentReleased)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 18) || presentCopyright != "") {
            composite.encodeStringElement(descriptor, 18, presentCopyright)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 19) || presentEdition != "") {
            composite.encodeStringElement(descriptor, 19, presentEdition)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 20) || presentPublisherName != "") {
            composite.encodeStringElement(descriptor, 20, presentPublisherName)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 21) || presentUrl != "") {
            composite.encodeStringElement(descriptor, 21, presentUrl)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 22) || presentPages != 0) {
            composite.encodeIntElement(descriptor, 22, presentPages)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 23) || presentFormat != "") {
            composite.encodeStringElement(descriptor, 23, presentFormat)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 24) || presentChapters != 0) {
            composite.encodeIntElement(descriptor, 24, presentChapters)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 25) || presentFiles != 0) {
            composite.encodeIntElement(descriptor, 25, presentFiles)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 26) || presentDuration != 0) {
            composite.encodeIntElement(descriptor, 26, presentDuration)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 27) || presentFileSize != 0) {
            composite.encodeIntElement(descriptor, 27, presentFileSize)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 28) || presentWords != 0) {
            composite.encodeIntElement(descriptor, 28, presentWords)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 29) || presentRank != 0) {
            composite.encodeIntElement(descriptor, 29, presentRank)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 30) || presentSample != 0) {
            composite.encodeIntElement(descriptor, 30, presentSample)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 31) || presentAuthor != "") {
            composite.encodeStringElement(descriptor, 31, presentAuthor)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 32) || presentChecksum != 0L) {
            composite.encodeLongElement(descriptor, 32, presentChecksum)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 33) || presentNarrator != "") {
            composite.encodeStringElement(descriptor, 33, presentNarrator)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 34) || presentCategory != 0) {
            composite.encodeIntElement(descriptor, 34, presentCategory)
        }
        // Index 35 falls back to false, so only a true purchased value needs writing.
        if (composite.shouldEncodeElementDefault(descriptor, 35) || presentExplicit) {
            composite.encodeBooleanElement(descriptor, 35, presentExplicit)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 36) || presentRegion != "") {
            composite.encodeStringElement(descriptor, 36, presentRegion)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 37) || presentTerritory != "") {
            composite.encodeStringElement(descriptor, 37, presentTerritory)
        }
        // Index 38 (width) falls back to 0 but indices 39 and 40 fall back to 1, so a height of 1
        // is left out while a width of 1 is written.
        if (composite.shouldEncodeElementDefault(descriptor, 38) || presentWeight != 0) {
            composite.encodeIntElement(descriptor, 38, presentWeight)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 39) || presentHeight != 1) {
            composite.encodeIntElement(descriptor, 39, presentHeight)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 40) || presentWidth != 1) {
            composite.encodeIntElement(descriptor, 40, presentWidth)
        }
        // Collection elements 41 to 45 are left out under the same g0_2.C test as authors; when
        // left out, deserialize fills them with new empty lists.
        if (composite.shouldEncodeElementDefault(descriptor, 41) || !g0_2.C(presentReviews)) {
            composite.encodeSerializableElement(descriptor, 41, child(41), presentReviews)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 42) || !g0_2.C(presentRelated)) {
            composite.encodeSerializableElement(descriptor, 42, child(42), presentRelated)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 43) || !g0_2.C(presentNotes)) {
            composite.encodeSerializableElement(descriptor, 43, child(43), presentNotes)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 44) || !g0_2.C(presentTracks)) {
            composite.encodeSerializableElement(descriptor, 44, child(44), presentTracks)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 45) || !g0_2.C(presentImages)) {
            composite.encodeSerializableElement(descriptor, 45, child(45), presentImages)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 46) || presentMinAge != 0) {
            composite.encodeIntElement(descriptor, 46, presentMinAge)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 47) || presentMaxAge != 0) {
            composite.encodeIntElement(descriptor, 47, presentMaxAge)
        }
        // Nullable elements 48 to 50 are left out only when null, which deserialize's null
        // fallback restores; when defaults are requested, a null is written explicitly through the
        // nullable encode call.
        if (composite.shouldEncodeElementDefault(descriptor, 48) || presentGenres != null) {
            composite.encodeNullableSerializableElement(descriptor, 48, child(48), presentGenres)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 49) || presentReaders != null) {
            composite.encodeNullableSerializableElement(descriptor, 49, child(49), presentReaders)
        }
        // A non-null parent is written by recursing into this serialize, under the same encoder
        // rules.
        if (composite.shouldEncodeElementDefault(descriptor, 50) || presentParent != null) {
            composite.encodeNullableSerializableElement(descriptor, 50, this, presentParent)
        }
        // hidden falls back to true, so the test is inverted: only false is written unless
        // defaults are requested.
        if (composite.shouldEncodeElementDefault(descriptor, 51) || !presentHidden) {
            composite.encodeBooleanElement(descriptor, 51, presentHidden)
        }
        // explicit is read from value directly; null is left out, while true and false are both
        // written.
        if (composite.shouldEncodeElementDefault(descriptor, 52) || value.explicit != null) {
            composite.encodeNullableSerializableElement(descriptor, 52, BooleanSerializer, value.explicit)
        }
        // Closes the structure opened by beginStructure, after every element that passed its check
        // has been written.
        composite.endStructure(descriptor)
    }
}
