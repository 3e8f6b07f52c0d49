/*
 * Key for comparing consecutive routes, where the weak page marks the exact instance.
 */
package app.diagnostics2

import java.lang.ref.WeakReference

data class RouteKey(
    val page: WeakReference<out Any>,
    val route: String,
    val tab: String?,
    val recreating: Boolean,
)
