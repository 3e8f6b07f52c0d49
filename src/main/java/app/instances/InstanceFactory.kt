package app.instances

import app.inject.LazyValue
import app.inject.ValueFactory

/** A factory that always gives the one instance it was built with. */
class InstanceFactory(@JvmField val instance: Any?) : ValueFactory, LazyValue {
    override fun get(): Any? = instance
}
