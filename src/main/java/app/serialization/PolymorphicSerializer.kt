/*
 * Polymorphic serializer over a base class that holds optional class annotations and builds its
 * descriptor on demand rather than at construction.
 */
package app.serialization

import app.alipay.createLazy
import app.reader.DeferredAction
import java.lang.annotation.Annotation
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.AbstractPolymorphicSerializer
import st.ModelClass
import vs.LazyMode
import ws.ArrayUtils
import kotlin.collections.emptyList

public class PolymorphicSerializer : AbstractPolymorphicSerializer<Any> {

    override val baseClass: ModelClass<*>

    public var annotations: List<Annotation> = emptyList()

    /**
     * Only wraps the work; DeferredAction(28, this) runs through createLazy when descriptor is
     * first read.
     */
    public val descriptorLazy = createLazy(LazyMode.PUBLICATION, DeferredAction(28, this))

    public constructor(baseClass: ModelClass<*>) {
        this.baseClass = baseClass
    }

    /**
     * Copies the array into a list after the base constructor has set baseClass.
     */
    public constructor(baseClass: ModelClass<*>, classAnnotations: Array<Annotation>) : this(baseClass) {
        this.annotations = ArrayUtils.asList(classAnnotations)
    }

    /**
     * Each read goes through the lazy holder and casts its value.
     */
    override val descriptor: SerialDescriptor
        get() = descriptorLazy.value as SerialDescriptor

    override fun toString(): String = "kotlinx.serialization.PolymorphicSerializer(baseClass: $baseClass)"
}
