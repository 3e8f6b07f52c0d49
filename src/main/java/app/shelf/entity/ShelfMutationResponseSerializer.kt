/*
 * Converts ShelfMutationResponse to and from a single optional element, items. It is a list of
 * HomeShelfItemCombineEntity whose serializer sits lazily in slot 0 of the response's companion
 * array. deserialize falls back to a new empty ArrayList when items is absent. serialize leaves
 * out an empty list unless defaults are forced, so a missing key and an empty list decode to the
 * same result.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.shelf.entity

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object ShelfMutationResponseSerializer : GeneratedSerializer<ShelfMutationResponse> {
    override val descriptor: SerialDescriptor
    get() = serialDescriptor

    private val serialDescriptor: SerialDescriptor = run {
        val pluginDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.shelf.ShelfMutationResponse", this, 1)
        val elements = pluginDescriptor
        elements.addElement("items", true)
        pluginDescriptor
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // The lazy value in slot 0 is forced here, and deserialize and serialize each read the
        // same slot again with a cast.
        return arrayOf<KSerializer<*>>(ShelfMutationResponse.childSerializers[0]!!.value)
    }

    override fun deserialize(decoder: Decoder): ShelfMutationResponse {
        val serialDescriptor = serialDescriptor
        val compositeDecoder: CompositeDecoder = decoder.beginStructure(serialDescriptor)
        var localItems: List<HomeShelfItemCombineEntity>? = null
        var seenVars: Int = 0
        var loop: Boolean = true
        while ((loop) != false) {
            val index: Int = compositeDecoder.decodeElementIndex(serialDescriptor)
            when (index) {
                -1 -> {
                    loop = false
                }
                0 -> {
                    localItems = compositeDecoder.decodeSerializableElement(serialDescriptor, 0, ShelfMutationResponse.childSerializers[0]!!.value as KSerializer<List<HomeShelfItemCombineEntity>>, localItems)
                    // Plain assignment is enough with a single element, since the mask can only be
                    // 0 or 1.
                    seenVars = 1
                }
                else -> {
                    throw UnknownFieldException(index)
                }
            }
        }
        compositeDecoder.endStructure(serialDescriptor)
        return ShelfMutationResponse().apply {
            items =
            if ((seenVars and 1) == 0) {
                // A new ArrayList is made per call, so two responses decoded without items do not
                // share one list.
                ArrayList<HomeShelfItemCombineEntity>()
            } else {
                localItems!!
            }
        }
    }

    override fun serialize(encoder: Encoder, obj: ShelfMutationResponse) {
        // items is read once and used for both the default check and the write.
        val items: List<HomeShelfItemCombineEntity> = obj.items
        val serialDescriptor = serialDescriptor
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(serialDescriptor)
        // List equality compares contents, so any empty list, not only an ArrayList, counts as the
        // default and is left out.
        if ((compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 0)) != false || ((items) != (ArrayList<HomeShelfItemCombineEntity>())) != false) {
            compositeEncoder.encodeSerializableElement(serialDescriptor, 0, ShelfMutationResponse.childSerializers[0]!!.value as KSerializer<List<HomeShelfItemCombineEntity>>, items)
        }
        compositeEncoder.endStructure(serialDescriptor)
    }
}
