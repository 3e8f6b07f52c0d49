package app.property

import st.w_2

abstract class ObservableProperty(value : Any?) : c_2 {
    private var value : Any? = value

    override fun getValue(obj: Any?, property: w_2) :  Any? =
        this.value

    override fun setValue(obj: Any?, property: w_2, value : Any?) {
        // Captured first so both hooks receive the value from before assignment.
        val oldValue = this.value
        // A false result from beforeChange vetoes the write and skips afterChange.
        if (beforeChange(property, oldValue, value)) {
            this.value = value
            afterChange(property, oldValue, value)
        }
    }

    open fun afterChange(property: w_2, oldValue : Any?, newValue : Any?) {
    }

    open fun beforeChange(property: w_2, oldValue: Any?, newValue: Any?) : Boolean =
        true

    override fun toString() : String {
        return "ObservableProperty(value=${this.value})"
    }
}
