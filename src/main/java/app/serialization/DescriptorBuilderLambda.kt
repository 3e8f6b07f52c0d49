/*
 * Fills a SerialDescriptorBuilder for a sealed-class serializer: kind 0 builds the outer shape
 * with a "type" element and a "value" element, and any other kind lists one element per subclass
 * serializer.
 */
package app.serialization

import app.util5.AppUtils
import kotlinx.serialization.descriptors.SerialDescriptor
import nx.SerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialKind
import px.StringSerializer
import kotlin.collections.emptyList

class DescriptorBuilderLambda(val owner: SealedClassSerializer<*>, val kind: Int) : Function1<SerialDescriptorBuilder, Unit> {
    override fun invoke(builder: SerialDescriptorBuilder): Unit {
        when (kind) {
            0 -> {
                builder.element("type", StringSerializer.b)
                val owner: SealedClassSerializer<*> = this.owner
                // The nested descriptor reuses this class with kind 1; a base class named Shape
                // gives the name "kotlinx.serialization.Sealed<Shape>".
                val elementDescriptor = AppUtils.buildSerialDescriptorOfKind(
                    "kotlinx.serialization.Sealed<${owner.baseClass.simpleName}>",
                    SerialKind.CONTEXTUAL, emptyArray<SerialDescriptor>(), DescriptorBuilderLambda(owner, 1)
                )
                builder.element("value", elementDescriptor)
                // Set after the elements, so the outer descriptor ends up with no annotations.
                builder.annotations = emptyList()
            }
            else -> {
                // Element names are the map keys, added in the map's iteration order.
                for (entry in owner.subclassSerializers.entries) {
                    builder.element((entry.key), entry.value.descriptor)
                }
            }
        }
    }
}
