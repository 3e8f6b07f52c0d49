package content

/**
 * The row factory a generated mapper hands a row's column values to: a function (or function
 * reference) taking one argument per selected column.
 */
typealias ContentSource = Function<*>
