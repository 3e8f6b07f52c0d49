package drm

/** Receives DRM telemetry events: an event name with its fields. */
interface DrmTelemetry {
    fun report(event: String, fields: Map<String, Any>)
}
