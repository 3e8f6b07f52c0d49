/*
 * Delegate for a property of any type whose writes can be vetoed or observed through two
 * overridable hooks; setValue reads the old value, asks beforeChange, and only on true stores the
 * new value.
 */
package app.property

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class ObservableProperty(value : Any?) : ReadWriteProperty<Any?, Any?> {
    private var value : Any? = value

    override fun getValue(obj: Any?, property: KProperty<*>) :  Any? =
        this.value

    override fun setValue(obj: Any?, property: KProperty<*>, value : Any?) {
        val oldValue = this.value
        if (beforeChange(property, oldValue, value)) {
            this.value = value
            // Runs only after the store, so afterChange sees the new value already readable
            // through getValue; the default hooks accept every write and do nothing.
            afterChange(property, oldValue, value)
        }
    }

    open fun afterChange(property: KProperty<*>, oldValue : Any?, newValue : Any?) {
    }

    open fun beforeChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) : Boolean =
        true

    override fun toString() : String {
        return "ObservableProperty(value=${this.value})"
    }
}
