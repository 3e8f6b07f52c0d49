package app.browserswitch

import app.store.ReturnResult

/** The user left the payment page without paying. */
object ReturnCanceled : ReturnResult
