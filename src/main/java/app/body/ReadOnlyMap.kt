package app.body

/**
 * Read-only Map that answers every query from the properties map it was given, which defaults to
 * an empty map. It holds that map by reference and copies nothing, so changes made to it elsewhere
 * show through.
 */
class ReadOnlyMap(@JvmField val properties: Map<String, Any> = emptyMap()) : Map<String, Any> {
    public override fun containsKey(key: String): Boolean {
        return properties.containsKey(key)
    }

    public override fun containsValue(value: Any): Boolean {
        return properties.containsValue(value)
    }

    public override val entries: Set<Map.Entry<String, Any>>
        get() = properties.entries

    public override fun get(key: String): Any? {
        return properties.get(key)
    }

    public override fun isEmpty(): Boolean {
        return properties.isEmpty()
    }

    public override val keys: Set<String>
        get() = properties.keys

    public override val size: Int
        get() = properties.size

    public override val values: Collection<Any>
        get() = properties.values
}
