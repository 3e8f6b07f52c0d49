/*
 * Holds one analytics event as 23 string fields and one string-to-string attribute map, and sends
 * its serialization through EventDataSerializer instead of a default serializer. The companion
 * keeps a 24-slot array indexed by element position, which EventDataSerializer reads for encoding,
 * decoding and childSerializers.
 */
package analytics

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Property order here matches element indices 0 to 23 in EventDataSerializer, so adding or
 * reordering a property means changing the descriptor, both methods and the bit mask together.
 */
@Serializable(with = EventDataSerializer::class)
data class EventData(
    val eventID: String,
    val eventTimestamp: String,
    val eventName: String,
    val eventAttributes: Map<String, String>,
    val deviceId: String,
    val userID: String,
    val localeCode: String,
    val localeCountry: String,
    val localeLanguage: String,
    val make: String,
    val model: String,
    val platformName: String,
    val platformVersion: String,
    val timezone: String,
    val appVersion: String,
    val bundleID: String,
    val sdkVersion: String,
    val latitude: String,
    val longitude: String,
    val locationCountry: String,
    val locationRegion: String,
    val locationCity: String,
    val networkType: String,
    val carrier: String
) {
    companion object {
        // Only element 3 (eventAttributes) needs a non-primitive serializer, created on first use
        val lazySerializers: Array<Lazy<KSerializer<*>>?> = arrayOfNulls<Lazy<KSerializer<*>>>(24).apply {
            // PUBLICATION mode may build more than one MapSerializer under concurrent first
            // access, but every caller then sees the one stored value; all other slots stay null.
            this[3] = lazy(LazyThreadSafetyMode.PUBLICATION) {
                MapSerializer(String.serializer(), String.serializer())
            }
        }
    }}
