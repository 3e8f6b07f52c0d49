/*
 * Converts EventData to and from any kotlinx.serialization format as a structure of 24 named
 * elements. The descriptor fixes each element's name and index. Serialize writes all 24 in index
 * order, while deserialize accepts them in whatever order the decoder yields, records each index
 * it sees as one bit of a mask, and builds EventData only when all 24 bits are set. Element 3, the
 * attribute map, goes through the lazy serializer kept in EventData's companion; every other
 * element uses the built-in String encode and decode calls.
 */
package analytics

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * The opt-in is needed because GeneratedSerializer, PluginGeneratedSerialDescriptor and
 * throwMissingFieldException are internal or experimental kotlinx.serialization APIs.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object EventDataSerializer : GeneratedSerializer<EventData> {
    /**
     * The count 24 must equal the number of addElement calls below, and the order of those calls
     * sets the indices that serialize and deserialize hard-code; the first argument is the serial
     * name a format may use for the type.
     */
    override val descriptor: SerialDescriptor = (PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.analytics.EventData", EventDataSerializer, 24
    )).apply {
        // The false argument marks the element as not optional, matching deserialize, which
        // demands every element, and serialize, which always writes every element.
        addElement("eventID", false)
        addElement("eventTimestamp", false)
        addElement("eventName", false)
        // Index 3 is the only element that is not a String, so it is the only one needing a
        // serializer from EventData.lazySerializers.
        addElement("eventAttributes", false)
        addElement("deviceId", false)
        addElement("userID", false)
        addElement("localeCode", false)
        addElement("localeCountry", false)
        addElement("localeLanguage", false)
        addElement("make", false)
        addElement("model", false)
        addElement("platformName", false)
        addElement("platformVersion", false)
        addElement("timezone", false)
        addElement("appVersion", false)
        addElement("bundleID", false)
        addElement("sdkVersion", false)
        addElement("latitude", false)
        addElement("longitude", false)
        addElement("locationCountry", false)
        addElement("locationRegion", false)
        addElement("locationCity", false)
        addElement("networkType", false)
        addElement("carrier", false)
    }

    /**
     * Returns one serializer per element in the same index order as the descriptor, for the
     * library to query element types. Reading slot 3 forces the lazy map serializer, so the first
     * call to this method may create it.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val lazy__typeParametersSerializers = EventData.lazySerializers
        val stringSerializer = String.serializer()
        return arrayOf<KSerializer<*>>(
            stringSerializer, stringSerializer, stringSerializer, lazy__typeParametersSerializers[3]!!.value,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer
        )
    }

    /**
     * The suppression covers the cast of the untyped KSerializer<*> from slot 3 to a strategy for
     * Map<String, String>.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): EventData {
        val descriptor = this.descriptor
        // Every element read goes through this composite decoder, which must be closed with
        // endStructure after the loop.
        val compositeDecoder = decoder.beginStructure(descriptor)
        val lazy__typeParametersSerializers = EventData.lazySerializers
        // Bit i is set when element i has been read, e.g. index 4 (deviceId) sets 0x10, which is 1
        // shl 4; a full record ends at 0xffffff, the low 24 bits.
        var bitMask = 0
        // Each holder starts null and only becomes non-null in its own branch of the loop, which
        // the final mask check relies on.
        var eventID: String? = null
        var eventTimestamp: String? = null
        var eventName: String? = null
        var eventAttributes: Map<String, String>? = null
        var deviceId: String? = null
        var userID: String? = null
        var localeCode: String? = null
        var localeCountry: String? = null
        var localeLanguage: String? = null
        var make: String? = null
        var model: String? = null
        var platformName: String? = null
        var platformVersion: String? = null
        var timezone: String? = null
        var appVersion: String? = null
        var bundleID: String? = null
        var sdkVersion: String? = null
        var latitude: String? = null
        var longitude: String? = null
        var locationCountry: String? = null
        var locationRegion: String? = null
        var locationCity: String? = null
        var networkType: String? = null
        var carrier: String? = null
        
        // Elements may arrive in any order. The loop ends when decodeElementIndex returns DECODE_DONE.
        var _done = false
        while(!_done) {
            // Any index that is neither DECODE_DONE nor 0 to 23 falls to the else branch and
            // throws UnknownFieldException.
            val _elementIndex = compositeDecoder.decodeElementIndex(descriptor)
            when(_elementIndex) {
                CompositeDecoder.DECODE_DONE -> _done = true
                // If the decoder yields the same index twice, the later value replaces the earlier
                // one and the bit, already set, stays set.
                0 -> {
                    eventID = compositeDecoder.decodeStringElement(descriptor, 0)
                    bitMask = bitMask or 0x1
                }
                1 -> {
                    eventTimestamp = compositeDecoder.decodeStringElement(descriptor, 1)
                    bitMask = bitMask or 0x2
                }
                2 -> {
                    eventName = compositeDecoder.decodeStringElement(descriptor, 2)
                    bitMask = bitMask or 0x4
                }
                3 -> {
                    // The current map is passed as the previous value: null on first sight, and on
                    // a repeated element the format may merge into it or replace it.
                    eventAttributes = compositeDecoder.decodeSerializableElement(descriptor, 3, lazy__typeParametersSerializers[3]!!.value as DeserializationStrategy<Map<String, String>>, eventAttributes)
                    bitMask = bitMask or 0x8
                }
                4 -> {
                    deviceId = compositeDecoder.decodeStringElement(descriptor, 4)
                    bitMask = bitMask or 0x10
                }
                5 -> {
                    userID = compositeDecoder.decodeStringElement(descriptor, 5)
                    bitMask = bitMask or 0x20
                }
                6 -> {
                    localeCode = compositeDecoder.decodeStringElement(descriptor, 6)
                    bitMask = bitMask or 0x40
                }
                7 -> {
                    localeCountry = compositeDecoder.decodeStringElement(descriptor, 7)
                    bitMask = bitMask or 0x80
                }
                8 -> {
                    localeLanguage = compositeDecoder.decodeStringElement(descriptor, 8)
                    bitMask = bitMask or 0x100
                }
                9 -> {
                    make = compositeDecoder.decodeStringElement(descriptor, 9)
                    bitMask = bitMask or 0x200
                }
                10 -> {
                    model = compositeDecoder.decodeStringElement(descriptor, 10)
                    bitMask = bitMask or 0x400
                }
                11 -> {
                    platformName = compositeDecoder.decodeStringElement(descriptor, 11)
                    bitMask = bitMask or 0x800
                }
                12 -> {
                    platformVersion = compositeDecoder.decodeStringElement(descriptor, 12)
                    bitMask = bitMask or 0x1000
                }
                13 -> {
                    timezone = compositeDecoder.decodeStringElement(descriptor, 13)
                    bitMask = bitMask or 0x2000
                }
                14 -> {
                    appVersion = compositeDecoder.decodeStringElement(descriptor, 14)
                    bitMask = bitMask or 0x4000
                }
                15 -> {
                    bundleID = compositeDecoder.decodeStringElement(descriptor, 15)
                    bitMask = bitMask or 0x8000
                }
                16 -> {
                    sdkVersion = compositeDecoder.decodeStringElement(descriptor, 16)
                    bitMask = bitMask or 0x10000
                }
                17 -> {
                    latitude = compositeDecoder.decodeStringElement(descriptor, 17)
                    bitMask = bitMask or 0x20000
                }
                18 -> {
                    longitude = compositeDecoder.decodeStringElement(descriptor, 18)
                    bitMask = bitMask or 0x40000
                }
                19 -> {
                    locationCountry = compositeDecoder.decodeStringElement(descriptor, 19)
                    bitMask = bitMask or 0x80000
                }
                20 -> {
                    locationRegion = compositeDecoder.decodeStringElement(descriptor, 20)
                    bitMask = bitMask or 0x100000
                }
                21 -> {
                    locationCity = compositeDecoder.decodeStringElement(descriptor, 21)
                    bitMask = bitMask or 0x200000
                }
                22 -> {
                    networkType = compositeDecoder.decodeStringElement(descriptor, 22)
                    bitMask = bitMask or 0x400000
                }
                23 -> {
                    carrier = compositeDecoder.decodeStringElement(descriptor, 23)
                    bitMask = bitMask or 0x800000
                }
                else -> throw UnknownFieldException(_elementIndex)
            }
        }
        // Closing the structure before the mask check lets the decoder finish consuming the input
        // even when a field turns out to be missing.
        compositeDecoder.endStructure(descriptor)
        // All 24 elements are required
        if (0xffffff != (bitMask and 0xffffff)) {
            // The library compares the two masks against the descriptor to name the unset
            // elements, e.g. a bitMask of 0x7fffff leaves bit 23 clear and reports carrier as
            // missing.
            throwMissingFieldException(bitMask, 0xffffff, descriptor)
        }
        // Each bit is set only right after its variable receives a decoded non-null value, so
        // passing the mask check means every variable here has been assigned.
        return EventData(eventID!!, eventTimestamp!!, eventName!!, eventAttributes!!, deviceId!!, userID!!, localeCode!!, localeCountry!!, localeLanguage!!, make!!, model!!, platformName!!, platformVersion!!, timezone!!, appVersion!!, bundleID!!, sdkVersion!!, latitude!!, longitude!!, locationCountry!!, locationRegion!!, locationCity!!, networkType!!, carrier!!)
    }

    /**
     * The suppression covers the cast of slot 3 to a strategy for Map<String, String>.
     */
    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, `value`: EventData) {
        val descriptor = this.descriptor
        // Nothing is skipped on output: all 24 elements are written in index order, whatever their
        // values, including empty strings or an empty map.
        val compositeEncoder = encoder.beginStructure(descriptor)
        val lazy__typeParametersSerializers = EventData.lazySerializers
        compositeEncoder.encodeStringElement(descriptor, 0, value.eventID)
        compositeEncoder.encodeStringElement(descriptor, 1, value.eventTimestamp)
        compositeEncoder.encodeStringElement(descriptor, 2, value.eventName)
        // Uses the same shared lazy instance as deserialize and childSerializers, so slot 3 must
        // be filled before any encoding.
        compositeEncoder.encodeSerializableElement(descriptor, 3, lazy__typeParametersSerializers[3]!!.value as SerializationStrategy<Map<String, String>>, value.eventAttributes)
        compositeEncoder.encodeStringElement(descriptor, 4, value.deviceId)
        compositeEncoder.encodeStringElement(descriptor, 5, value.userID)
        compositeEncoder.encodeStringElement(descriptor, 6, value.localeCode)
        compositeEncoder.encodeStringElement(descriptor, 7, value.localeCountry)
        compositeEncoder.encodeStringElement(descriptor, 8, value.localeLanguage)
        compositeEncoder.encodeStringElement(descriptor, 9, value.make)
        compositeEncoder.encodeStringElement(descriptor, 10, value.model)
        compositeEncoder.encodeStringElement(descriptor, 11, value.platformName)
        compositeEncoder.encodeStringElement(descriptor, 12, value.platformVersion)
        compositeEncoder.encodeStringElement(descriptor, 13, value.timezone)
        compositeEncoder.encodeStringElement(descriptor, 14, value.appVersion)
        compositeEncoder.encodeStringElement(descriptor, 15, value.bundleID)
        compositeEncoder.encodeStringElement(descriptor, 16, value.sdkVersion)
        compositeEncoder.encodeStringElement(descriptor, 17, value.latitude)
        compositeEncoder.encodeStringElement(descriptor, 18, value.longitude)
        compositeEncoder.encodeStringElement(descriptor, 19, value.locationCountry)
        compositeEncoder.encodeStringElement(descriptor, 20, value.locationRegion)
        compositeEncoder.encodeStringElement(descriptor, 21, value.locationCity)
        compositeEncoder.encodeStringElement(descriptor, 22, value.networkType)
        compositeEncoder.encodeStringElement(descriptor, 23, value.carrier)
        // Closing the structure lets the format write its end marker; omitting it would leave the
        // output incomplete.
        compositeEncoder.endStructure(descriptor)
    }
}
