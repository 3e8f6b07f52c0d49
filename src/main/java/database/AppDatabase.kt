package database

import com.squareup.sqldelight.Transacter

/**
 * A generated database: the transacter that its query holders (such as
 * app.store.bindings.ServiceHolder) run their statements and transactions through.
 */
interface AppDatabase : Transacter
