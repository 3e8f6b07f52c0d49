package app.analytics

/** Where an auth prompt was raised; [id] is the value recorded as e_origin. */
enum class AnalyticsOrigin(val id: String) {
    DEVICE_MANAGER("device_manager"),
}
