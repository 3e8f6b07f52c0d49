package analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import analytics2.AnalyticsHolder
import app.tts4.SdkInitializer

/**
 * The app's event log. Each event goes to Firebase Analytics with its parameters, which callers
 * give as name/value pairs ("book_id", id, "error_type", "add_shelf"); an odd last name is dropped.
 * Nothing is sent before the SDK is set up, that is before the user has agreed to the privacy
 * policy. Analytics never fails its caller: when Firebase can't be had, the event is only logged.
 */
object Analytics {
    private const val TAG = "Analytics"

    @Volatile
    private var firebase: FirebaseAnalytics? = null

    /** Set once Firebase has failed to start, so it is not tried again for every event. */
    @Volatile
    private var unavailable = false

    /**
     * Sets up Firebase Analytics if that hasn't happened yet (the app-wide instance of
     * [AnalyticsHolder], on the default Firebase app's context); returns it, or null.
     */
    @JvmStatic
    fun prepare(context: Context): FirebaseAnalytics? {
        firebase?.let { return it }
        if (unavailable) return null
        return try {
            AnalyticsHolder.getAnalytics().also { firebase = it }
        } catch (e: Exception) {
            Log.w(TAG, "Firebase Analytics unavailable: $e")
            unavailable = true
            null
        } catch (e: LinkageError) {
            Log.w(TAG, "Firebase Analytics unavailable: $e")
            unavailable = true
            null
        }
    }

    private fun firebase(): FirebaseAnalytics? {
        firebase?.let { return it }
        val context = try {
            SdkInitializer.requireSdk().context
        } catch (e: UninitializedPropertyAccessException) {
            return null
        }
        return prepare(context)
    }

    @JvmStatic
    fun logEvent(name: String, vararg params: String?) {
        val bundle = Bundle()
        var i = 0
        while (i + 1 < params.size) {
            val key = params[i]
            if (key != null) bundle.putString(key, params[i + 1])
            i += 2
        }
        Log.d(TAG, "$name $bundle")
        firebase()?.logEvent(name, bundle)
    }

    @JvmStatic
    fun trackEvent(name: String, vararg params: String?) = logEvent(name, *params)

    @JvmStatic
    fun track(name: String, vararg params: String?) = logEvent(name, *params)

    @JvmStatic
    fun trackClickEvent(name: String, vararg params: String?) = logEvent(name, *params)

    @JvmStatic
    fun trackMessage(name: String, vararg params: String?) = logEvent(name, *params)

    /** Starts collecting for this use of the app; the home screen calls it once the user is in. */
    @JvmStatic
    fun startSession() {
        firebase()?.setAnalyticsCollectionEnabled(true)
    }

    /** Forgets the signed-out user: the user id and the analytics data kept on the device. */
    @JvmStatic
    fun reset() {
        firebase()?.apply {
            setUserId(null)
            resetAnalyticsData()
        }
    }

    @JvmStatic
    fun onLogout() = reset()

    /**
     * Called once a user has signed in. Firebase uploads its batched events by itself, so this
     * only makes sure collection is on for the new session.
     */
    @JvmStatic
    fun flush() = startSession()
}
