package query

import db.Transaction

/**
 * What a transaction body receives: the transaction node it runs in. The body is only valid
 * inside the transaction; its writes commit or roll back with that node's outermost parent.
 */
class TransactionScope(@JvmField val transaction: Transaction)
