/*
 * Converts AuthDeviceInfo to and from twelve string elements whose order is fixed by the
 * descriptor. The descriptor, childSerializers, deserialize and serialize all rely on that same
 * order: descriptor element i is values[i] when reading and fields[i] when writing.
 */
package app.network2

// Serializer for AuthDeviceInfo: twelve optional string fields, left out when empty
object AuthDeviceInfoSerializer : kotlinx.serialization.internal.GeneratedSerializer<AuthDeviceInfo> {
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        px.e1_2("com.pelnetec.talnenia.network.AuthDeviceInfo", this, 12).apply {
            k("deviceFamily", true)
            k("deviceOSType", true)
            k("deviceRuntime", true)
            k("deviceName", true)
            k("deviceModel", true)
            k("deviceOSVersion", true)
            k("instanceId", true)
            k("appVersion", true)
            k("appPatch", true)
            k("vendorId", true)
            k("vendorIdType", true)
            k("deviceProfileHash", true)
        }

    /**
     * There is one entry per descriptor element, all the same serializer object, so the array
     * length must stay at twelve.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> =
        Array(12) { px.r1_2.a }

    override fun deserialize(decoder: ox.c_2): AuthDeviceInfo {
        val desc = descriptor
        val input = decoder.b(desc)
        // flags keeps bit i set for each field i that arrived; fields 0 and 3 alone give 0b1001 =
        // 9. Fields that did not arrive take "".
        var flags = 0
        val values = arrayOfNulls<String>(12)
        while (true) {
            // A repeated index overwrites the earlier value. Any index outside 0..11 throws before
            // input.d(desc) is reached.
            val index = input.D(desc)
            if (index == -1) break
            if (index in 0..11) {
                values[index] = input.p(desc, index)
                flags = flags or (1 shl index)
            } else {
                throw lx.m(index)
            }
        }
        input.d(desc)
        // The constructor arguments follow descriptor order, so reordering either side breaks the
        // mapping.
        return AuthDeviceInfo(
            values[0] ?: "", values[1] ?: "", values[2] ?: "", values[3] ?: "",
            values[4] ?: "", values[5] ?: "", values[6] ?: "", values[7] ?: "",
            values[8] ?: "", values[9] ?: "", values[10] ?: "", values[11] ?: "",
        )
    }

    override fun serialize(encoder: ox.d_2, value: AuthDeviceInfo) {
        val desc = descriptor
        val output = encoder.b(desc)
        // This list must keep descriptor order because a field's position becomes its element
        // index; for example, deviceName is written as element 3.
        val fields = listOf(
            value.deviceFamily, value.deviceOSType, value.deviceRuntime, value.deviceName,
            value.deviceModel, value.deviceOSVersion, value.instanceId, value.appVersion,
            value.appPatch, value.vendorId, value.vendorIdType, value.deviceProfileHash,
        )
        for (i in fields.indices) {
            // An empty field is skipped unless output.u(desc) is true, and a skipped field reads
            // back as "", so an empty field and a missing field end up the same.
            if (output.u(desc) || fields[i] != "") {
                output.w(desc, i, fields[i])
            }
        }
        output.d(desc)
    }
}
