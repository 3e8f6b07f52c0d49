package db

import app.holder2.n_2
import g7.c_2
import app.collect.w0_2

class MigrationCallback(
    private val callback: al.b_2,
) : n_2(callback.version) {

    private val callbacks: Array<al.a_2> = emptyArray()

    override fun j(db: c_2) {
        callback.a(w0_2(null, db, 1))
    }

    /**
     * With no registered callbacks, the wrapped callback handles every version change, including
     * downgrades.
     */
    override fun n(db: c_2, oldVersion: Int, newVersion: Int) {
        if (callbacks.isEmpty()) {
            callback.b(w0_2(null, db, 1), oldVersion, newVersion)
        } else {
            val driver = w0_2(null, db, 1)
            val pending = callbacks.copyOf()
            val applicable = ArrayList<al.a_2>()
            pending.forEach { applicable.add(it) }
            // Registered callbacks run in sorted order before the remaining migration
            applicable.sortedWith(al.c_2(0)).forEach { column ->
                column.onPreMigrate(driver)
            }
            // The wrapped migration runs only on an upgrade, but the pre-migrate hooks above run
            // in every case.
            if (oldVersion < newVersion) {
                callback.b(driver, oldVersion, newVersion)
            }
        }
    }
}
