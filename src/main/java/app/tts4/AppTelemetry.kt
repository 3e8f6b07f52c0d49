package app.tts4

import analytics.Analytics
import android.util.Log

/** Operational measurements of the app (queues, backlogs): logged and sent as analytics events. */
object AppTelemetry {

    fun track(event: String, fields: Map<String, Any?>) {
        Log.i("Telemetry", "$event $fields")
        val params = ArrayList<String?>(fields.size * 2)
        for ((name, value) in fields) {
            params.add(name)
            params.add(value?.toString())
        }
        Analytics.logEvent(event, *params.toTypedArray())
    }
}
