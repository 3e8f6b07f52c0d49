package app.core2

/**
 * A mutable box shared between the steps of one flow: each step reads the current value, and the
 * box's identity tells whether the flow that owns it is still the current one.
 */
class ObjectHolder(@JvmField var value: Any? = null)
