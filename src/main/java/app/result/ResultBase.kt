package app.result

/**
 * The outcome of an operation that can fail: a [ResultSuccess] with its value or a [ResultFailure]
 * with its error. Callers branch on the two cases with `is`.
 */
sealed class ResultBase
