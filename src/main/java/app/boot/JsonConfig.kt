package app.boot

import kotlinx.serialization.json.JsonBuilder

/**
 * Builder settings applied when the app's [kotlinx.serialization.json.Json] instance is created.
 */
internal val JsonConfig: JsonBuilder.() -> Unit = {
    a = true
    d = true
    g = true
    h = true
}
