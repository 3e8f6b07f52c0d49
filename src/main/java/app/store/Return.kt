/*
 * Pairs an AppComponent attempt with the PaymentReturnInfo still pending for it.
 */
package app.store

import app.core3.AppComponent

data class Return(val attempt: AppComponent, val pending: PaymentReturnInfo)
