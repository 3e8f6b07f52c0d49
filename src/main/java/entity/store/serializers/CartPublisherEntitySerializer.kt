/*
 * Converts a cart publisher entity to and from a serialized form with three elements at indices 0
 * to 2: the id, the name and the product list. The descriptor fixes those indices, and
 * childSerializers, deserialize and serialize all use the same numbering. Reading records each
 * index it sees in a bit mask and gives every absent element its default. Writing skips a value
 * equal to that default unless u(descriptor) is true, so a skipped element reads back unchanged.
 */
package entity.store.serializers

import app.serialization.b_2
import app.serialization.m
import kotlinx.serialization.descriptors.SerialDescriptor as g_2
import app.serial.c_2
import app.serial.d_2
import kotlinx.serialization.internal.GeneratedSerializer as e0_2
import px.e1_2
import px.r0_2
import px.r1_2

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
object CartPublisherEntitySerializer : e0_2<CartPublisherEntity> {
    /**
     * The order of these names sets indices 0, 1 and 2 for every other method, so any new or
     * reordered name must be matched in childSerializers, deserialize and serialize.
     */
    override val descriptor: g_2 =
        e1_2("com.pelnetec.talnenia.entity.store.CartPublisherEntity", this, 3).apply {
            k("publisherId", true)
            k("publisherName", true)
            k("products", true)
        }

    override fun childSerializers(): Array<b_2<*>> {
        val cp = CartPublisherEntity.serializers
        return arrayOf(r0_2.a, r1_2.a, cp[2].value)
    }

    override fun deserialize(input: c_2): CartPublisherEntity {
        val descriptor = descriptor
        val cp = CartPublisherEntity.serializers
        val input = input.b(descriptor)
        var publisherId: Long = 0
        var publisherName = ""
        var products: ArrayList<ProductEntity>? = null
        // Bit i is set once index i is read. For example, input holding only publisherName leaves
        // the mask at 0x2, so the id becomes 0 and products becomes a new empty ArrayList.
        var bitMask0 = 0
        var first = true
        while (first) {
            when (val i = input.D(descriptor)) {
                -1 -> first = false
                0 -> {
                    publisherId = input.h(descriptor, 0)
                    bitMask0 = bitMask0 or 0x1
                }
                1 -> {
                    publisherName = input.p(descriptor, 1)
                    bitMask0 = bitMask0 or 0x2
                }
                2 -> {
                    products = input.u(descriptor, 2, cp[2].value, products) as ArrayList<ProductEntity>?
                    bitMask0 = bitMask0 or 0x4
                }
                else -> throw m(i)
            }
        }
        input.d(descriptor)
        val result = CartPublisherEntity()
        result.publisherId = if (bitMask0 and 0x1 == 0) 0L else publisherId
        result.publisherName = if (bitMask0 and 0x2 == 0) "" else publisherName
        result.products = if (bitMask0 and 0x4 == 0) ArrayList() else products!!
        return result
    }

    override fun serialize(output: d_2, value: CartPublisherEntity) {
        val descriptor = descriptor
        val cp = CartPublisherEntity.serializers
        val output = output.b(descriptor)
        when {
            output.u(descriptor) ->
                output.g(descriptor, 0, value.publisherId)
            value.publisherId != 0L ->
                output.g(descriptor, 0, value.publisherId)
        }
        when {
            output.u(descriptor) ->
                output.w(descriptor, 1, value.publisherName)
            value.publisherName != "" ->
                output.w(descriptor, 1, value.publisherName)
        }
        when {
            output.u(descriptor) ->
                output.e(descriptor, 2, cp[2].value, value.products)
            // Under List equality an empty list equals a new empty ArrayList, so when
            // u(descriptor) is false only a non-empty products list is written.
            value.products != ArrayList<Nothing?>() ->
                output.e(descriptor, 2, cp[2].value, value.products)
        }
        output.d(descriptor)
    }
}
