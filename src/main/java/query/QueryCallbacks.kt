package query

import com.squareup.sqldelight.Transacter

/**
 * A generated database: the holder of its query classes, on which transactions run.
 */
interface QueryCallbacks : Transacter
