package com.pelnetec.talnenia.ui.user.redeem

import redeem.RedeemResult

/** What RedeemBookViewModel tells RedeemBookActivity to do. */
sealed interface RedeemEvent

/** Show [message] as a toast (a refused code, no network, a service error). */
class ToastMessageEvent(val message: String) : RedeemEvent

/** The code went through; the screen confirms the books of [result]. */
class RedemptionSuccess(val result: RedeemResult) : RedeemEvent

/** Show ([show] true) or drop the loading dialog around the request. */
class LoadingStateEvent(val show: Boolean) : RedeemEvent

/** Posted when a redemption is confirmed, so the screens below can bring the user to sign in again if needed. */
object ShowLoginModalEvent
