package com.pelnetec.talnenia.ui.user.redeem

import org.greenrobot.eventbus.EventBus

/** Posting to the app's default EventBus. */
object EventBusHelper {
    /** Delivers [event] to the subscribers now, on the calling thread. */
    @JvmStatic
    fun postNow(event: Any) {
        EventBus.getDefault().post(event)
    }
}
