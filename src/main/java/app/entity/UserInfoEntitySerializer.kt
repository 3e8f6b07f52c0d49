/*
 * Converts a UserInfoEntity to and from seventeen optional elements: sixteen nullable strings and
 * ints, plus a nullable list of nullable BindInfo. serialize writes an element only when it
 * differs from its default or the format asks for defaults. deserialize assigns that same default
 * to any key it never read. Every default is null except nickname's, which is the empty string.
 * The index order 0–16 is shared by the encode calls, childSerializers, the decode switch, the
 * mask bits and slot 16 of lazySerializers, so a new or moved element needs updating in all of
 * them.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.entity

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import com.pelnetec.talnenia.entity.UserInfoEntity
import com.pelnetec.talnenia.entity.BindInfo
import kotlinx.serialization.internal.ArrayListSerializer

object UserInfoEntitySerializer : GeneratedSerializer<UserInfoEntity> {
    /** Element serializers built on first use, as generated code keeps them; only the list at 16 has one. */
    private val lazySerializers: Array<Lazy<KSerializer<*>>?> = arrayOfNulls<Lazy<KSerializer<*>>>(17).also {
        // Entries of the list go through BindInfoSerializer.nullable, so a JSON null inside the
        // array decodes as a null entry. The default lazy mode is synchronized, so one thread
        // builds the serializer and the others wait for it.
        it[16] = lazy { ArrayListSerializer(BindInfoSerializer.nullable) }
    }

    /**
     * Key order equals the index order used below. Every element is optional, which is what lets
     * deserialize fall back to defaults for absent keys.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.UserInfoEntity", this, 17).apply {
            addElement("addressDetail", isOptional = true)
            addElement("ageRange", isOptional = true)
            addElement("avatarPath", isOptional = true)
            addElement("city", isOptional = true)
            addElement("convertTime", isOptional = true)
            addElement("country", isOptional = true)
            addElement("createTime", isOptional = true)
            addElement("email", isOptional = true)
            addElement("gender", isOptional = true)
            addElement("lastUpdateTime", isOptional = true)
            addElement("mobile", isOptional = true)
            addElement("nickname", isOptional = true)
            addElement("province", isOptional = true)
            addElement("registerAppKey", isOptional = true)
            addElement("userId", isOptional = true)
            addElement("userName", isOptional = true)
            addElement("bindInfoList", isOptional = true)
        }

    /**
     * Copies every property into a local first, then writes the elements in index order, each
     * behind its own default check.
     */
    override fun serialize(encoder: Encoder, value: UserInfoEntity) {
        val addressDetail = value.addressDetail
        val ageRange = value.ageRange
        val avatarPath = value.avatarPath
        val city = value.city
        val convertTime = value.convertTime
        val country = value.country
        val createTime = value.createTime
        val email = value.email
        val gender = value.gender
        val lastUpdateTime = value.lastUpdateTime
        val mobile = value.mobile
        val nickname = value.nickname
        val province = value.province
        val registerAppKey = value.registerAppKey
        val userId = value.userId
        val userName = value.userName
        val bindInfoList = value.bindInfoList
        val output = encoder.beginStructure(descriptor)

        // For a null value with defaults off, no key is written at all. For example, addressDetail
        // = null leaves out addressDetail rather than writing null.
        if (output.shouldEncodeElementDefault(descriptor, 0) || addressDetail != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                0,
                String.serializer(),
                addressDetail
            )
        }

        if (output.shouldEncodeElementDefault(descriptor, 1) || ageRange != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                1,
                String.serializer(),
                ageRange
            )
        }

        if (output.shouldEncodeElementDefault(descriptor, 2) || avatarPath != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                2,
                String.serializer(),
                avatarPath
            )
        }

        if (output.shouldEncodeElementDefault(descriptor, 3) || city != null) {
            output.encodeNullableSerializableElement(descriptor, 3, String.serializer(), city)
        }

        if (output.shouldEncodeElementDefault(descriptor, 4) || convertTime != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                4,
                String.serializer(),
                convertTime
            )
        }

        if (output.shouldEncodeElementDefault(descriptor, 5) || country != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                5,
                String.serializer(),
                country
            )
        }

        // createTime and lastUpdateTime go through the Int serializer; every other scalar element
        // is a string.
        if (output.shouldEncodeElementDefault(descriptor, 6) || createTime != null) {
            output.encodeNullableSerializableElement(descriptor, 6, Int.serializer(), createTime)
        }

        if (output.shouldEncodeElementDefault(descriptor, 7) || email != null) {
            output.encodeNullableSerializableElement(descriptor, 7, String.serializer(), email)
        }

        if (output.shouldEncodeElementDefault(descriptor, 8) || gender != null) {
            output.encodeNullableSerializableElement(descriptor, 8, String.serializer(), gender)
        }

        if (output.shouldEncodeElementDefault(descriptor, 9) || lastUpdateTime != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                9,
                Int.serializer(),
                lastUpdateTime
            )
        }

        if (output.shouldEncodeElementDefault(descriptor, 10) || mobile != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                10,
                String.serializer(),
                mobile
            )
        }

        // nickname is compared against the empty string, its default, not against null. The empty
        // string is skipped, while a null nickname is written as a null element.
        if (output.shouldEncodeElementDefault(descriptor, 11) || nickname != "") {
            output.encodeNullableSerializableElement(
                descriptor,
                11,
                String.serializer(),
                nickname
            )
        }

        if (output.shouldEncodeElementDefault(descriptor, 12) || province != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                12,
                String.serializer(),
                province
            )
        }

        if (output.shouldEncodeElementDefault(descriptor, 13) || registerAppKey != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                13,
                String.serializer(),
                registerAppKey
            )
        }

        if (output.shouldEncodeElementDefault(descriptor, 14) || userId != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                14,
                String.serializer(),
                userId
            )
        }

        if (output.shouldEncodeElementDefault(descriptor, 15) || userName != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                15,
                String.serializer(),
                userName
            )
        }

        // The list uses the slot-16 serializer, cast to KSerializer<Any> because the array holds
        // its entries without element types; reading value builds it on first use.
        if (output.shouldEncodeElementDefault(descriptor, 16) || bindInfoList != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                16,
                lazySerializers[16]!!.value as KSerializer<Any>,
                bindInfoList
            )
        }

        output.endStructure(descriptor)
    }

    /**
     * Order follows the descriptor. The last entry reads slot 16, so calling this builds the list
     * serializer if nothing has yet.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf<KSerializer<*>>(
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            Int.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            Int.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            (lazySerializers[16]!!.value as KSerializer<Any>).nullable
        )

    /**
     * Reads keys in any order into nullable locals, setting bit 1 shl index in mask0 for each one
     * read. For example, index 11 sets 0x800 and index 16 sets 0x10000. The mask then decides,
     * property by property, whether the read value or the default is stored.
     */
    override fun deserialize(decoder: Decoder): UserInfoEntity {
        var mask0 = 0
        var addressDetail: String? = null
        var ageRange: String? = null
        var avatarPath: String? = null
        var city: String? = null
        var convertTime: String? = null
        var country: String? = null
        var createTime: Int? = null
        var email: String? = null
        var gender: String? = null
        var lastUpdateTime: Int? = null
        var mobile: String? = null
        var nickname: String? = null
        var province: String? = null
        var registerAppKey: String? = null
        var userId: String? = null
        var userName: String? = null
        var bindInfoList: ArrayList<Any>? = null
        var done = true
        // serializers is a local alias of lazySerializers, used only by the list branch.
        val serializers = lazySerializers
        val input = decoder.beginStructure(descriptor)

        // Runs while done is true. A DECODE_DONE from decodeElementIndex ends the object.
        while (done) {
            val index = input.decodeElementIndex(descriptor)

            // Any index other than DECODE_DONE or 0–16 reaches the else branch and throws
            // UnknownFieldException.
            when (index) {
                CompositeDecoder.DECODE_DONE -> done = false

                0 -> {
                    // Each branch hands its current local to the decoder as the previous value and
                    // replaces the local with the result. So for a repeated string key, the later
                    // reading is kept.
                    addressDetail = input.decodeNullableSerializableElement(
                        descriptor,
                        0,
                        String.serializer(),
                        addressDetail
                    )
                    mask0 = mask0 or 0x1
                }

                1 -> {
                    ageRange = input.decodeNullableSerializableElement(
                        descriptor,
                        1,
                        String.serializer(),
                        ageRange
                    )
                    mask0 = mask0 or 0x2
                }

                2 -> {
                    avatarPath = input.decodeNullableSerializableElement(
                        descriptor,
                        2,
                        String.serializer(),
                        avatarPath
                    )
                    mask0 = mask0 or 0x4
                }

                3 -> {
                    city = input.decodeNullableSerializableElement(
                        descriptor,
                        3,
                        String.serializer(),
                        city
                    )
                    mask0 = mask0 or 0x8
                }

                4 -> {
                    convertTime = input.decodeNullableSerializableElement(
                        descriptor,
                        4,
                        String.serializer(),
                        convertTime
                    )
                    mask0 = mask0 or 0x10
                }

                5 -> {
                    country = input.decodeNullableSerializableElement(
                        descriptor,
                        5,
                        String.serializer(),
                        country
                    )
                    mask0 = mask0 or 0x20
                }

                6 -> {
                    // Int elements accept a JSON null the same way, through the nullable element
                    // call.
                    createTime = input.decodeNullableSerializableElement(
                        descriptor,
                        6,
                        Int.serializer(),
                        createTime
                    )
                    mask0 = mask0 or 0x40
                }

                7 -> {
                    email = input.decodeNullableSerializableElement(
                        descriptor,
                        7,
                        String.serializer(),
                        email
                    )
                    mask0 = mask0 or 0x80
                }

                8 -> {
                    gender = input.decodeNullableSerializableElement(
                        descriptor,
                        8,
                        String.serializer(),
                        gender
                    )
                    mask0 = mask0 or 0x100
                }

                9 -> {
                    lastUpdateTime = input.decodeNullableSerializableElement(
                        descriptor,
                        9,
                        Int.serializer(),
                        lastUpdateTime
                    )
                    mask0 = mask0 or 0x200
                }

                10 -> {
                    mobile = input.decodeNullableSerializableElement(
                        descriptor,
                        10,
                        String.serializer(),
                        mobile
                    )
                    mask0 = mask0 or 0x400
                }

                11 -> {
                    nickname = input.decodeNullableSerializableElement(
                        descriptor,
                        11,
                        String.serializer(),
                        nickname
                    )
                    mask0 = mask0 or 0x800
                }

                12 -> {
                    province = input.decodeNullableSerializableElement(
                        descriptor,
                        12,
                        String.serializer(),
                        province
                    )
                    mask0 = mask0 or 0x1000
                }

                13 -> {
                    registerAppKey = input.decodeNullableSerializableElement(
                        descriptor,
                        13,
                        String.serializer(),
                        registerAppKey
                    )
                    mask0 = mask0 or 0x2000
                }

                14 -> {
                    userId = input.decodeNullableSerializableElement(
                        descriptor,
                        14,
                        String.serializer(),
                        userId
                    )
                    mask0 = mask0 or 0x4000
                }

                15 -> {
                    userName = input.decodeNullableSerializableElement(
                        descriptor,
                        15,
                        String.serializer(),
                        userName
                    )
                    mask0 = mask0 or 0x8000
                }

                16 -> {
                    // The result is cast back to ArrayList<Any>? because the strategy is typed as
                    // DeserializationStrategy<Any>. An explicit JSON null leaves bindInfoList null
                    // but still sets the mask bit.
                    bindInfoList = input.decodeNullableSerializableElement(
                        descriptor,
                        16,
                        serializers[16]!!.value as DeserializationStrategy<Any>,
                        bindInfoList
                    ) as ArrayList<Any>?
                    mask0 = mask0 or 0x10000
                }

                else -> throw UnknownFieldException(index)
            }
        }

        // endStructure runs before any property is set, so the decoder finishes the object first.
        input.endStructure(descriptor)
        // Every property of the new entity is assigned below, so the result does not depend on
        // what the constructor itself sets.
        val instance = UserInfoEntity()

        // For a nullable element, a clear bit and a read null end the same way: the property is
        // null. With input {"city":"X"}, only 0x8 is set, so city is "X" and the other sixteen get
        // their defaults.
        if ((mask0 and 0x1) == 0) {
            instance.addressDetail = null
        } else {
            instance.addressDetail = addressDetail
        }

        if ((mask0 and 0x2) == 0) {
            instance.ageRange = null
        } else {
            instance.ageRange = ageRange
        }

        if ((mask0 and 0x4) == 0) {
            instance.avatarPath = null
        } else {
            instance.avatarPath = avatarPath
        }

        if ((mask0 and 0x8) == 0) {
            instance.city = null
        } else {
            instance.city = city
        }

        if ((mask0 and 0x10) == 0) {
            instance.convertTime = null
        } else {
            instance.convertTime = convertTime
        }

        if ((mask0 and 0x20) == 0) {
            instance.country = null
        } else {
            instance.country = country
        }

        // Absent createTime and lastUpdateTime become null rather than 0, because their locals are
        // Int?.
        if ((mask0 and 0x40) == 0) {
            instance.createTime = null
        } else {
            instance.createTime = createTime
        }

        if ((mask0 and 0x80) == 0) {
            instance.email = null
        } else {
            instance.email = email
        }

        if ((mask0 and 0x100) == 0) {
            instance.gender = null
        } else {
            instance.gender = gender
        }

        if ((mask0 and 0x200) == 0) {
            instance.lastUpdateTime = null
        } else {
            instance.lastUpdateTime = lastUpdateTime
        }

        if ((mask0 and 0x400) == 0) {
            instance.mobile = null
        } else {
            instance.mobile = mobile
        }

        // Only nickname falls back to the empty string when absent, matching the check in
        // serialize. A nickname key present with JSON null still stores null, since its bit is
        // set.
        if ((mask0 and 0x800) == 0) {
            instance.nickname = ""
        } else {
            instance.nickname = nickname
        }

        if ((mask0 and 0x1000) == 0) {
            instance.province = null
        } else {
            instance.province = province
        }

        if ((mask0 and 0x2000) == 0) {
            instance.registerAppKey = null
        } else {
            instance.registerAppKey = registerAppKey
        }

        if ((mask0 and 0x4000) == 0) {
            instance.userId = null
        } else {
            instance.userId = userId
        }

        if ((mask0 and 0x8000) == 0) {
            instance.userName = null
        } else {
            instance.userName = userName
        }

        // The list property returns in both branches, so the cast below runs only when the key was
        // read.
        if ((mask0 and 0x10000) == 0) {
            instance.bindInfoList = null
            return instance
        }

        // The untyped list is cast to ArrayList<BindInfo?>?. Its entries were decoded by
        // BindInfoSerializer.nullable, so each one is a BindInfo or null.
        @Suppress("UNCHECKED_CAST")
        instance.bindInfoList = bindInfoList as ArrayList<BindInfo?>?
        return instance
    }
}
