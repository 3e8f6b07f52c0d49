package limits

/** A limit of [limit] on a count (the login screen keeps one of 20, see AppStateHolder). */
class CountLimiter(val limit: Int)
