package app.diagnostics2

/** Payload of the app.route.changed event: the new screen route and its tab (null when the screen has none). */
data class RouteChange(val route: String, val tab: String?)
