/*
 * Serializable holder of twelve device and app strings, each defaulting to empty so a payload
 * missing a field still decodes; the serialized names come only from the primary constructor.
 */
package app.network2

import kotlinx.serialization.Serializable

/**
 * A call with nine positional strings resolves to the secondary constructor, since Kotlin prefers
 * the overload that uses no defaults; reaching the primary with fewer fields needs named
 * arguments.
 */
@Serializable
data class AuthDeviceInfo(
    val deviceFamily: String = "",
    val deviceOSType: String = "",
    val deviceRuntime: String = "",
    val deviceName: String = "",
    val deviceModel: String = "",
    val deviceOSVersion: String = "",
    val instanceId: String = "",
    val appVersion: String = "",
    val appPatch: String = "",
    val vendorId: String = "",
    val vendorIdType: String = "",
    val deviceProfileHash: String = "",
) {
    // Device info of this client: native runtime, no patch and no profile hash.
    constructor(
        deviceFamily: String,
        deviceOSType: String,
        deviceName: String,
        deviceModel: String,
        deviceOSVersion: String,
        instanceId: String,
        appVersion: String,
        vendorId: String,
        vendorIdType: String,
    ) : this(
        deviceFamily,
        deviceOSType,
        "native",
        deviceName,
        deviceModel,
        deviceOSVersion,
        instanceId,
        appVersion,
        "",
        vendorId,
        vendorIdType,
        "",
    )

    /**
     * Holds the serializer that @Serializable generates.
     */
    companion object
}
