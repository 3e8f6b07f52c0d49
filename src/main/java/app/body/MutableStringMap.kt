/*
 * Mutable string-keyed map that forwards every operation to a LinkedHashMap, so iteration follows
 * insertion order and put and set store entries the same way.
 */
package app.body

class MutableStringMap : MutableMap<String, Any> {
    @JvmField
    val storage: LinkedHashMap<String, Any> = LinkedHashMap(emptyMap())

    /**
     * Takes the value before the key, the reverse of put, and returns the previous value or null.
     */
    fun set(value: Any, key: String): Any? {
        return storage.put(key, value)
    }

    public override val size: Int get() = storage.size
    public override fun isEmpty(): Boolean = storage.isEmpty()
    public override fun containsKey(key: String): Boolean = storage.containsKey(key)
    public override fun containsValue(value: Any): Boolean = storage.containsValue(value)
    public override fun get(key: String): Any? = storage[key]
    /**
     * Keys, values and entries are live views of storage, so removing through them changes this
     * map.
     */
    public override val keys: MutableSet<String> get() = storage.keys
    public override val values: MutableCollection<Any> get() = storage.values
    public override val entries: MutableSet<MutableMap.MutableEntry<String, Any>> get() = storage.entries

    public override fun put(key: String, value: Any): Any? = set(value, key)

    public override fun putAll(from: Map<out String, Any>) {
        storage.putAll(from)
    }

    public override fun remove(key: String): Any? = storage.remove(key)

    public override fun clear() {
        storage.clear()
    }
}
