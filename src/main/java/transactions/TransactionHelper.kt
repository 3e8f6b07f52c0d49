package transactions

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.TransactionWithReturn
import com.squareup.sqldelight.TransactionWithoutReturn

/**
 * Runs blocks of database work as one transaction on a generated database. A block that throws
 * rolls the whole transaction back; a block inside another transaction joins it.
 */
object TransactionHelper {
    @JvmStatic
    fun inTransaction(transacter: Transacter, body: (TransactionWithoutReturn) -> Any?) {
        transacter.transaction(false) { body(this) }
    }

    /** [inTransaction] for a block whose result is returned. */
    @JvmStatic
    fun <R> runInTransaction(transacter: Transacter, body: (TransactionWithReturn<R>) -> R): R =
        transacter.transactionWithResult(false) { body(this) }
}
