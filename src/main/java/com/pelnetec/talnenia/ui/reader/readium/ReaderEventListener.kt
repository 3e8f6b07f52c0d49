/*
 * Gates taps on a deadline kept in the host's pending position. With no deadline, the tap is
 * stored as pending. With one, the deadline is cleared and the tap is forwarded only if it arrives
 * in time.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.os.SystemClock
import app.text.TapContext
import app.text.TapEvent
import app.text.TapListener

class ReaderEventListener(
    val readerFixed: FixedPageHost,
    val key: GestureDispatcher,
) : TapListener {
    public override fun onTap(event: TapEvent, context: TapContext?) {
        val latestTap = PendingTap(event, context, key)
        val uptime = SystemClock.uptimeMillis()
        val pending = readerFixed.pendingPosition
        val expiresAt = pending.tapDeadline as Long?
        val tap: PendingTap?
        if (expiresAt != null) {
            // A deadline was armed: consume it and deliver only if still in time
            pending.tapDeadline = null
            pending.pendingTap = null
            // The deadline is inclusive: with a deadline of 1000, a tap at uptime 1000 is
            // delivered and one at 1001 is dropped.
            tap = latestTap.takeIf { uptime <= expiresAt }
        } else {
            pending.pendingTap = latestTap
            tap = null
        }
        tap?.let {
            it.listener.onTap(it.event, it.context)
        }
    }

}
