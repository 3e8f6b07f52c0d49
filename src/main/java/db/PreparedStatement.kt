package db

class PreparedStatement(
    private val sql: String,
    private val database: f7.b_2
) : f7.g_2,
    SqlStatement {

    /**
     * Bindings are kept as deferred actions keyed by index, so binding an index again replaces the
     * earlier value.
     */
    private val bindings = mutableMapOf<Int, ((f7.f_2) -> Unit)>()

    override fun close() {}

    override fun executeQuery(): CursorReader {
        val cursor = database.A(this)
        return CursorReader(cursor)
    }

    override fun k(binder: f7.f_2) {
        // Replays the recorded bindings onto the binder it is given, in first-bind order.
        bindings.values.forEach { it(binder) }
    }

    override fun bindLong(index: Int, value: Long?) {
        bindings[index] = { binder -> binder.bindLong(index, value) }
    }

    override fun bindDouble(index: Int, value: Double?) {
        bindings[index] = { binder -> binder.bindDouble(index, value) }
    }

    override fun bindString(index: Int, value: String?) {
        bindings[index] = { binder -> binder.bindString(index, value) }
    }

    override fun i(): String = sql

    override fun execute() {
        throw UnsupportedOperationException()
    }

    override fun toString(): String {
        return sql
    }
}
