/*
 * Wraps the five constructor values in a BookRepository, with null as its last argument, and
 * passes it to d0_2.n.
 */
package app.util11

import tw.d0_2

class OperationSuspendLambda(
    val input: Any?,
    val extra: Any?,
    val handler: RangeRow,
    val target: ShelfWriteBlock,
    val scale: Float
) : suspend () -> Unit {
    override suspend fun invoke() {
        d0_2.n(BookRepository(input, extra, handler, target, scale, null))
    }
}
