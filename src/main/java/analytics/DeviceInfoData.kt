/*
 * Holds nine required string fields describing a device, its locale, platform and timezone,
 * serialized through DeviceInfoDataSerializer.
 */
package analytics

import kotlinx.serialization.Serializable

@Serializable(with = DeviceInfoDataSerializer::class)
data class DeviceInfoData(
    val deviceId: String,
    val localeCode: String,
    val localeCountry: String,
    val localeLanguage: String,
    val make: String,
    val model: String,
    val platformName: String,
    val platformVersion: String,
    val timezone: String,
)
