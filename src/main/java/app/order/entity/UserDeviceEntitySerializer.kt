/*
 * Converts UserDeviceEntity to and from any kotlinx.serialization format by hand, using a
 * descriptor of thirteen named elements. Each element's index is shared by the descriptor,
 * childSerializers, deserialize and serialize. Decoding reads elements in whatever order the
 * decoder gives them and records each one seen in a bitmask. It then builds an empty entity and
 * fills every property either from the decoded value or from a fixed default. Encoding walks the
 * same thirteen indices in order and skips any property equal to that default unless the format
 * asks for defaults, so an omitted element decodes back to the same value.
 */
package app.order.entity

import com.pelnetec.talnenia.entity.user.UserDeviceEntity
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
object UserDeviceEntitySerializer : GeneratedSerializer<UserDeviceEntity> {
    /**
     * Every element is registered as optional, which is why deserialize never reports a missing
     * field. The order of the addElement calls fixes each element's index, so inserting or
     * reordering one must be matched in childSerializers, the when branches, the mask bits and
     * serialize.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.user.UserDeviceEntity",
        this,
        13
    ).apply {
        addElement("id", true)
        addElement("appVersion", true)
        addElement("consumerId", true)
        addElement("createTime", true)
        addElement("deviceId", true)
        addElement("deviceModel", true)
        addElement("deviceName", true)
        addElement("lastUpdateTime", true)
        addElement("osName", true)
        addElement("osVersion", true)
        addElement("patchId", true)
        addElement("status", true)
        addElement("userId", true)
    }

    /**
     * Returns one serializer per descriptor index, in the same order. lastUpdateTime at index 7 is
     * the only nullable Long, matching its nullable read and write in deserialize and serialize,
     * while id and createTime are non-null Longs and patchId and status use plain Int.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val longSer = Long.serializer()
        val stringSer = String.serializer()
        val nullStr = stringSer.nullable
        val nullLong = longSer.nullable
        val intSer = Int.serializer()
        return arrayOf(
            longSer,
            nullStr,
            nullStr,
            longSer,
            nullStr,
            nullStr,
            nullStr,
            nullLong,
            nullStr,
            nullStr,
            intSer,
            intSer,
            nullStr,
        )
    }

    /**
     * Expects the decoder to hand out indices from this descriptor and to return -1 once no
     * elements remain; any other index outside 0 to 12 raises UnknownFieldException.
     */
    override fun deserialize(decoder: Decoder): UserDeviceEntity {
        val composite = decoder.beginStructure(this.descriptor)
        // Bit n of mask0 is set once element n has been read
        var mask0 = 0
        // These holders start at placeholder values that reach the entity only when the matching
        // mask bit has been set by a read.
        var local0: Long = 0
        var local1: String? = null
        var local2: String? = null
        var local3: Long = 0
        var local4: String? = null
        var local5: String? = null
        var local6: String? = null
        var local7: Long? = null
        var local8: String? = null
        var local9: String? = null
        var local10 = 0
        var local11 = 0
        var local12: String? = null
        var loopFlag = true
        while (loopFlag) {
            val index = composite.decodeElementIndex(this.descriptor)
            // If an element appears twice, the later decoded value replaces the earlier one and
            // its bit is simply set again.
            when (index) {
                -1 -> loopFlag = false
                0 -> { local0 = composite.decodeLongElement(this.descriptor, 0); mask0 = mask0 or 0x1 }
                1 -> { local1 = composite.decodeNullableSerializableElement(this.descriptor, 1, String.serializer(), local1); mask0 = mask0 or 0x2 }
                2 -> { local2 = composite.decodeNullableSerializableElement(this.descriptor, 2, String.serializer(), local2); mask0 = mask0 or 0x4 }
                3 -> { local3 = composite.decodeLongElement(this.descriptor, 3); mask0 = mask0 or 0x8 }
                4 -> { local4 = composite.decodeNullableSerializableElement(this.descriptor, 4, String.serializer(), local4); mask0 = mask0 or 0x10 }
                5 -> { local5 = composite.decodeNullableSerializableElement(this.descriptor, 5, String.serializer(), local5); mask0 = mask0 or 0x20 }
                6 -> { local6 = composite.decodeNullableSerializableElement(this.descriptor, 6, String.serializer(), local6); mask0 = mask0 or 0x40 }
                7 -> { local7 = composite.decodeNullableSerializableElement(this.descriptor, 7, Long.serializer(), local7); mask0 = mask0 or 0x80 }
                8 -> { local8 = composite.decodeNullableSerializableElement(this.descriptor, 8, String.serializer(), local8); mask0 = mask0 or 0x100 }
                9 -> { local9 = composite.decodeNullableSerializableElement(this.descriptor, 9, String.serializer(), local9); mask0 = mask0 or 0x200 }
                10 -> { local10 = composite.decodeIntElement(this.descriptor, 10); mask0 = mask0 or 0x400 }
                11 -> { local11 = composite.decodeIntElement(this.descriptor, 11); mask0 = mask0 or 0x800 }
                12 -> { local12 = composite.decodeNullableSerializableElement(this.descriptor, 12, String.serializer(), local12); mask0 = mask0 or 0x1000 }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(this.descriptor)
        // Each property is chosen by its mask bit: a clear bit means the element was absent and
        // gets the same default that serialize omits, so absent strings become "" and absent
        // numbers 0. For example, input holding only id and status gives mask0 = 0x1 or 0x800 =
        // 0x801, so those two come from the input and the other eleven get defaults.
        val result = UserDeviceEntity()
        if ((mask0 and 1) == 0) {
            result.id = 0L
        } else {
            result.id = local0
        }
        // A string element that was present but explicitly null stays null here; only an absent
        // element is replaced by "".
        if ((mask0 and 2) == 0) {
            result.appVersion = ""
        } else {
            result.appVersion = local1
        }
        if ((mask0 and 4) == 0) {
            result.consumerId = ""
        } else {
            result.consumerId = local2
        }
        if ((mask0 and 8) == 0) {
            result.createTime = 0L
        } else {
            result.createTime = local3
        }
        if ((mask0 and 0x10) == 0) {
            result.deviceId = ""
        } else {
            result.deviceId = local4
        }
        if ((mask0 and 0x20) == 0) {
            result.deviceModel = ""
        } else {
            result.deviceModel = local5
        }
        if ((mask0 and 0x40) == 0) {
            result.deviceName = ""
        } else {
            result.deviceName = local6
        }
        // lastUpdateTime likewise ends up null when the input carries an explicit null for it.
        if ((mask0 and 0x80) == 0) {
            result.lastUpdateTime = 0L
        } else {
            result.lastUpdateTime = local7
        }
        if ((mask0 and 0x100) == 0) {
            result.osName = ""
        } else {
            result.osName = local8
        }
        if ((mask0 and 0x200) == 0) {
            result.osVersion = ""
        } else {
            result.osVersion = local9
        }
        if ((mask0 and 0x400) == 0) {
            result.patchId = 0
        } else {
            result.patchId = local10
        }
        if ((mask0 and 0x800) == 0) {
            result.status = 0
        } else {
            result.status = local11
        }
        if ((mask0 and 0x1000) == 0) {
            result.userId = ""
        } else {
            result.userId = local12
        }
        return result
    }

    /**
     * All thirteen properties are read before the structure is opened. Each is then written in
     * index order when shouldEncodeElementDefault returns true or the value differs from the
     * default deserialize would supply. For example, a deviceName of "" is dropped when defaults
     * are not encoded and restored as "" on decode.
     */
    override fun serialize(encoder: Encoder, value: UserDeviceEntity) {
        val userId = value.userId
        val status = value.status
        val patchId = value.patchId
        val osVersion = value.osVersion
        val osName = value.osName
        val lastUpdateTime = value.lastUpdateTime
        val deviceName = value.deviceName
        val deviceModel = value.deviceModel
        val deviceId = value.deviceId
        val createTime = value.createTime
        val consumerId = value.consumerId
        val appVersion = value.appVersion
        val id = value.id
        val composite = encoder.beginStructure(this.descriptor)
        // Elements still holding their default value are written only if the format asks for defaults
        if (composite.shouldEncodeElementDefault(this.descriptor, 0) || id != 0L) {
            composite.encodeLongElement(this.descriptor, 0, id)
        }
        // A null string is not equal to "", so it is written as an explicit null and read back as
        // null.
        if (composite.shouldEncodeElementDefault(this.descriptor, 1) || appVersion != "") {
            composite.encodeNullableSerializableElement(this.descriptor, 1, String.serializer(), appVersion)
        }
        if (composite.shouldEncodeElementDefault(this.descriptor, 2) || consumerId != "") {
            composite.encodeNullableSerializableElement(this.descriptor, 2, String.serializer(), consumerId)
        }
        if (composite.shouldEncodeElementDefault(this.descriptor, 3) || createTime != 0L) {
            composite.encodeLongElement(this.descriptor, 3, createTime)
        }
        if (composite.shouldEncodeElementDefault(this.descriptor, 4) || deviceId != "") {
            composite.encodeNullableSerializableElement(this.descriptor, 4, String.serializer(), deviceId)
        }
        if (composite.shouldEncodeElementDefault(this.descriptor, 5) || deviceModel != "") {
            composite.encodeNullableSerializableElement(this.descriptor, 5, String.serializer(), deviceModel)
        }
        if (composite.shouldEncodeElementDefault(this.descriptor, 6) || deviceName != "") {
            composite.encodeNullableSerializableElement(this.descriptor, 6, String.serializer(), deviceName)
        }
        if (composite.shouldEncodeElementDefault(this.descriptor, 7) || lastUpdateTime != 0L) {
            // lastUpdateTime goes through the nullable Long serializer, matching child serializer
            // 7, while id and createTime use encodeLongElement.
            composite.encodeNullableSerializableElement(this.descriptor, 7, Long.serializer(), lastUpdateTime)
        }
        if (composite.shouldEncodeElementDefault(this.descriptor, 8) || osName != "") {
            composite.encodeNullableSerializableElement(this.descriptor, 8, String.serializer(), osName)
        }
        if (composite.shouldEncodeElementDefault(this.descriptor, 9) || osVersion != "") {
            composite.encodeNullableSerializableElement(this.descriptor, 9, String.serializer(), osVersion)
        }
        if (composite.shouldEncodeElementDefault(this.descriptor, 10) || patchId != 0) {
            composite.encodeIntElement(this.descriptor, 10, patchId)
        }
        if (composite.shouldEncodeElementDefault(this.descriptor, 11) || status != 0) {
            composite.encodeIntElement(this.descriptor, 11, status)
        }
        if (composite.shouldEncodeElementDefault(this.descriptor, 12) || userId != "") {
            composite.encodeNullableSerializableElement(this.descriptor, 12, String.serializer(), userId)
        }
        // endStructure must come after the last element so the format can close the object.
        composite.endStructure(this.descriptor)
    }
}
