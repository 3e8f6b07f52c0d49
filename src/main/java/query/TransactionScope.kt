package query

import com.squareup.sqldelight.TransactionWithoutReturn

/**
 * What a transaction body receives: the running transaction of the generated database. The body is
 * only valid inside its transaction; its writes commit or roll back together with the outermost
 * transaction it runs in.
 */
typealias TransactionScope = TransactionWithoutReturn
