package app.functions

import com.squareup.sqldelight.db.SqlCursor

/**
 * Turns the current row of a query's cursor into the query's result.
 */
interface CursorFunction : (SqlCursor) -> Any
