package query

/**
 * What a transaction body receives. The body is only valid inside its transaction; its writes
 * commit or roll back together with the outermost transaction it runs in. The driver's
 * transaction node is what implements it.
 */
interface TransactionScope
