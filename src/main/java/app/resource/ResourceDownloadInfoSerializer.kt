/*
 * Writes and reads ResourceDownloadInfo through kotlinx.serialization as six optional elements,
 * following the same skip-defaults and bitmask scheme as DownloadInfoSerializer. The status
 * element uses the lazily built enum serializer at index 4 of
 * ResourceDownloadInfo.childSerializers. The downloadInfo element nests DownloadInfoSerializer as
 * a nullable value. The serializer, the descriptor order and the companion array must keep the
 * same indices.
 */
package app.resource

import app.constants.DownloadState
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import com.pelnetec.talnenia.entity.resource.DownloadInfo

/**
 * The opt-in is needed for the internal GeneratedSerializer and descriptor classes.
 */
@OptIn(InternalSerializationApi::class)
object ResourceDownloadInfoSerializer : GeneratedSerializer<ResourceDownloadInfo> {
    private val pluginDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.resource.ResourceDownloadInfo",
        ResourceDownloadInfoSerializer,
        6
    )
    override val descriptor: SerialDescriptor get() = pluginDescriptor

    /**
     * The call order fixes indices 0..5, and each element is marked optional.
     */
    init { pluginDescriptor.addElement("resourceId", true)
        pluginDescriptor.addElement("fileId", true)
        pluginDescriptor.addElement("fileSize", true)
        pluginDescriptor.addElement("needUpgradeApp", true)
        pluginDescriptor.addElement("downloadStatus", true)
        pluginDescriptor.addElement("downloadInfo", true) }

    override fun serialize(encoder: Encoder, value: ResourceDownloadInfo) {
        val composite = encoder.beginStructure(descriptor)
        val elementDesc0 = descriptor
        val keydO = composite.shouldEncodeElementDefault(descriptor, 0)
        if (keydO || value.resourceId != "") {
            composite.encodeStringElement(elementDesc0, 0, value.resourceId)
        }
        val elementDesc1 = descriptor
        val keydO2 = composite.shouldEncodeElementDefault(descriptor, 1)
        // A null fileId is not equal to "", so it is written as an explicit null. Only "" is
        // skipped.
        if (keydO2 || value.fileId != "") {
            composite.encodeNullableSerializableElement(elementDesc1, 1, String.serializer(), value.fileId)
        }
        val elementDesc2 = descriptor
        val keydO3 = composite.shouldEncodeElementDefault(descriptor, 2)
        if (keydO3 || value.fileSize != 0L) {
            composite.encodeLongElement(elementDesc2, 2, value.fileSize)
        }
        val elementDesc3 = descriptor
        val keydO4 = composite.shouldEncodeElementDefault(descriptor, 3)
        if (keydO4 || value.needUpgradeApp != false) {
            composite.encodeBooleanElement(elementDesc3, 3, value.needUpgradeApp)
        }
        val elementDesc4 = descriptor
        val keydO5 = composite.shouldEncodeElementDefault(descriptor, 4)
        // EMPTY is the status default and is skipped like the other defaults.
        if (keydO5 || value.downloadStatus != DownloadState.EMPTY) {
            composite.encodeSerializableElement(
                elementDesc4,
                4,
                ResourceDownloadInfo.childSerializers[4]!!.value as KSerializer<DownloadState>,
                value.downloadStatus
            )
        }
        val elementDesc5 = descriptor
        val keydO6 = composite.shouldEncodeElementDefault(descriptor, 5)
        // A null downloadInfo is omitted. A non-null one is written as a nested
        // DownloadInfoSerializer structure.
        if (keydO6 || value.downloadInfo != null) {
            composite.encodeNullableSerializableElement(elementDesc5, 5, DownloadInfoSerializer, value.downloadInfo)
        }
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): ResourceDownloadInfo {
        val composite = decoder.beginStructure(descriptor)
        var resourceId = ""
        // The local starts as null, not "", and is passed as the previous value to
        // decodeNullableSerializableElement.
        var fileId: String? = null
        var fileSize = 0L
        var needUpgradeApp = false
        // The local stays null until element 4 is decoded. That is why the bit check further down
        // guards the !!.
        var downloadStatus: DownloadState? = null
        var downloadInfo: DownloadInfo? = null
        var int = 0
        var _decodingO = true
        while (_decodingO) {
            val elementIndex = composite.decodeElementIndex(descriptor)
            when (elementIndex) {
                CompositeDecoder.DECODE_DONE -> { _decodingO = false }
                0 -> {
                    resourceId = composite.decodeStringElement(descriptor, 0)
                    int = int or 1
                }
                1 -> {
                    fileId = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), fileId)
                    int = int or 2
                }
                2 -> {
                    fileSize = composite.decodeLongElement(descriptor, 2)
                    int = int or 4
                }
                3 -> {
                    needUpgradeApp = composite.decodeBooleanElement(descriptor, 3)
                    int = int or 8
                }
                4 -> {
                    downloadStatus = composite.decodeSerializableElement(
                        descriptor,
                        4,
                        ResourceDownloadInfo.childSerializers[4]!!.value as DeserializationStrategy<DownloadState>,
                        downloadStatus
                    )
                    int = int or (1 shl 4)
                }
                5 -> {
                    // Decodes the nested structure with DownloadInfoSerializer, or null if the
                    // input holds null.
                    downloadInfo = composite.decodeNullableSerializableElement(descriptor, 5, DownloadInfoSerializer, downloadInfo)
                    int = int or (1 shl 5)
                }
                else -> throw UnknownFieldException(elementIndex)
            }
        }
        composite.endStructure(descriptor)
        val result = ResourceDownloadInfo()
        if (int and 1 == 0) {
            result.resourceId = ""
        } else {
            result.resourceId = resourceId
        }
        // An absent fileId gives "", but an explicit null sets bit 1 and keeps null. For example,
        // {"fileId":null} decodes to a null fileId.
        if (int and 2 == 0) {
            result.fileId = ""
        } else {
            result.fileId = fileId
        }
        if (int and 4 == 0) {
            result.fileSize = 0L
        } else {
            result.fileSize = fileSize
        }
        if (int and 8 == 0) {
            result.needUpgradeApp = false
        } else {
            result.needUpgradeApp = needUpgradeApp
        }
        if (int and (1 shl 4) == 0) {
            result.downloadStatus = DownloadState.EMPTY
        } else {
            // Non-null here because bit 4 is set only after decodeSerializableElement assigns downloadStatus.
            result.downloadStatus = downloadStatus!!
        }
        if (int and (1 shl 5) == 0) {
            result.downloadInfo = null
        } else {
            result.downloadInfo = downloadInfo
        }
        return result
    }

    /**
     * Index 4 uses the same lazy instance as serialize and deserialize. Indices 1 and 5 are the
     * nullable wrappers that match the nullable element calls.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOfNulls<KSerializer<*>>(6).apply {
            this[0] = String.serializer()
            this[1] = String.serializer().nullable
            this[2] = Long.serializer()
            this[3] = Boolean.serializer()
            this[4] = ResourceDownloadInfo.childSerializers[4]!!.value as KSerializer<*>
            this[5] = DownloadInfoSerializer.nullable
        } as Array<KSerializer<*>>
    }
}
