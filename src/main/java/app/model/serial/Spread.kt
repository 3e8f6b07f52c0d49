/*
 * Lists the three spread modes, each stored as its lowercase serial name, which `value` also
 * holds.
 */
package app.model.serial

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.readium.r2.navigator.preferences.Spread")
enum class Spread(val value: String) {
    @SerialName("auto")
    AUTO("auto"),
    @SerialName("never")
    NEVER("never"),
    @SerialName("always")
    ALWAYS("always")
}
