package analytics2

import com.google.firebase.analytics.FirebaseAnalytics

import components.SelectTextGetter

object AnalyticsHolder {

    @Volatile
    private var instance: FirebaseAnalytics? = null
    private val lock = Any()

    fun getAnalytics(): FirebaseAnalytics {
        if (instance == null) {   // check sebelum masuk synchronized
            synchronized(lock) {
                // Checked again under the lock so that two threads passing the first check
                // together create only one instance.
                if (instance == null) {
                    val app = SelectTextGetter.getInstance()
                    app.ensureActive()
                    instance = FirebaseAnalytics.getInstance(app.context)
                }
            }
        }
        return instance!!
    }
}
