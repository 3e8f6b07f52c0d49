package com.pelnetec.talnenia.ui.user.redeem

import app.vault.UserScope
import redeem.RedeemResult

/** What RedeemBookViewModel tells RedeemBookActivity to do. */
sealed interface RedeemEvent

/** Show [message] as a toast (a refused code, no network, a service error). */
class ToastMessageEvent(val message: String) : RedeemEvent

/** The code went through; the screen confirms the books of [result]. */
class RedemptionSuccess(val result: RedeemResult) : RedeemEvent

/** Show ([show] true) or drop the loading dialog around the request. */
class LoadingStateEvent(val show: Boolean) : RedeemEvent

/**
 * The user confirmed the redeemed books: RedeemCollector shows the success toast, syncs the user data of
 * [account] (the current user when null) and opens the shelf.
 */
class RedeemSuccess(val account: UserScope?) : RedeemEvent

/** The request could not be sent: RedeemCollector says there is no network. */
object NoNetwork : RedeemEvent

/** The request failed with [error]: RedeemCollector reports it and shows a service error (none for a 401). */
class RedeemFailure(val error: Throwable) : RedeemEvent
