/*
 * Declares the two layout axes, each stored and read back as its lowercase serial name, which
 * `value` repeats.
 */
package app.model.serial

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.readium.r2.navigator.preferences.Axis")
enum class Axis(val value: String) {
    @SerialName("horizontal")
    HORIZONTAL("horizontal"),
    @SerialName("vertical")
    VERTICAL("vertical")
}
