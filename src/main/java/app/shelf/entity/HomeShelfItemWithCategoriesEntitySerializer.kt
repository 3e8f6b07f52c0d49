/*
 * Converts HomeShelfItemWithCategoriesEntity to and from a two-element structure. The item element
 * goes through HomeShelfItemCombineEntitySerializer, and categoriesJson is a plain string. Unlike
 * the other serializers here, it registers both elements as required, and serialize writes both on
 * every call. deserialize collects the decoded values and a seen-bit mask and passes them to the
 * entity's four-argument constructor, with null as the last argument.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.shelf.entity

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object HomeShelfItemWithCategoriesEntitySerializer : GeneratedSerializer<HomeShelfItemWithCategoriesEntity> {
    override val descriptor: SerialDescriptor
    get() = serialDescriptor

    /**
     * false marks each element as not optional, so the descriptor reports that neither has a
     * default.
     */
    private val serialDescriptor: SerialDescriptor = run {
        val pluginDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.shelf.HomeShelfItemWithCategoriesEntity", this, 2)
        val elements = pluginDescriptor
        elements.addElement("item", false)
        elements.addElement("categoriesJson", false)
        pluginDescriptor
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(HomeShelfItemCombineEntitySerializer, String.serializer())
    }

    override fun deserialize(decoder: Decoder): HomeShelfItemWithCategoriesEntity {
        val serialDescriptor = serialDescriptor
        val compositeDecoder: CompositeDecoder = decoder.beginStructure(serialDescriptor)
        var localItem: BookRecord? = null
        var localCategoriesJson: String? = null
        var seenVars: Int = 0
        var loop: Boolean = true
        // -1 is CompositeDecoder.DECODE_DONE, the library's end-of-structure signal.
        while ((loop) != false) {
            val index: Int = compositeDecoder.decodeElementIndex(serialDescriptor)
            when (index) {
                -1 -> {
                    loop = false
                }
                0 -> {
                    // The earlier localItem is passed as the previous value. That only matters if
                    // the decoder reports index 0 more than once.
                    localItem = compositeDecoder.decodeSerializableElement(serialDescriptor, 0, HomeShelfItemCombineEntitySerializer, localItem)
                    seenVars = seenVars or 1
                }
                1 -> {
                    localCategoriesJson = compositeDecoder.decodeStringElement(serialDescriptor, 1)
                    seenVars = seenVars or 2
                }
                else -> {
                    throw UnknownFieldException(index)
                }
            }
        }
        compositeDecoder.endStructure(serialDescriptor)
        // seenVars ends as 0, 1, 2 or 3, depending on which elements appeared. This method picks
        // no defaults itself and passes the mask to the constructor.
        return HomeShelfItemWithCategoriesEntity(seenVars, localItem, localCategoriesJson, null)
    }

    override fun serialize(encoder: Encoder, obj: HomeShelfItemWithCategoriesEntity) {
        val serialDescriptor = serialDescriptor
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(serialDescriptor)
        // There is no default check here, so both elements go out on every encode.
        compositeEncoder.encodeSerializableElement(serialDescriptor, 0, HomeShelfItemCombineEntitySerializer, obj.item)
        compositeEncoder.encodeStringElement(serialDescriptor, 1, obj.categoriesJson)
        compositeEncoder.endStructure(serialDescriptor)
    }
}
