package app.tts4

import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

/**
 * Tells the user that the session on this device has been invalidated (the device was disabled
 * for the account). An invalidation comes as a server timestamp in seconds: [pendingSessionId]
 * keeps the newest one not yet shown, [invalidatedAt] the newest one shown, so an older or repeated
 * timestamp is never shown twice. [invalidateSession] shows a pending one over the screen in the
 * foreground; with no screen in the foreground it stays pending until the next screen resumes
 * (BaseActivity.onResume calls it).
 */
object SessionManager {
    private const val DEVICE_DISABLED_SCREEN = "com.pelnetec.talnenia.ui.account.ShowDeviceDisableDialogActivity"

    /** The resumed screen; BaseActivity sets it in onResume and clears it in onPause. */
    @JvmField
    var foregroundActivity: WeakReference<BaseActivity> = WeakReference(null)

    /** Server time (seconds) of the newest invalidation shown to the user; 0 before any. */
    @JvmField
    @Volatile
    var invalidatedAt = 0L

    /** Server time (seconds) of the newest invalidation not shown yet, or null. */
    @JvmField
    @Volatile
    var pendingSessionId: Long? = null

    /** The main thread's handler, where timestamps from other threads are handed in. */
    val lazyValue: Lazy<Handler> = lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun invalidateSession() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            lazyValue.value.post { invalidateSession() }
            return
        }
        val pending = pendingSessionId ?: return
        val activity = foregroundActivity.get() ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        pendingSessionId = null
        if (pending <= invalidatedAt) return
        invalidatedAt = pending
        // The notice already in front is not opened a second time.
        if (activity.javaClass.name == DEVICE_DISABLED_SCREEN) return
        activity.startActivity(Intent().setClassName(activity, DEVICE_DISABLED_SCREEN))
    }
}
