/*
 * Lazily creates one FirebaseAnalytics for the default FirebaseApp, using double-checked locking
 * so that concurrent callers share the same instance.
 */
package analytics2

import com.google.firebase.analytics.FirebaseAnalytics

import com.google.firebase.FirebaseApp

object AnalyticsHolder {

    @Volatile
    private var instance: FirebaseAnalytics? = null
    private val lock = Any()

    fun getAnalytics(): FirebaseAnalytics {
        if (instance == null) {   // check sebelum masuk synchronized
            synchronized(lock) {
                // Rechecked under the lock because another thread may have set it while this one
                // waited.
                if (instance == null) {
                    // applicationContext throws when the default app has been deleted.
                    val app = FirebaseApp.getInstance()
                    instance = FirebaseAnalytics.getInstance(app.applicationContext)
                }
            }
        }
        return instance!!
    }
}
