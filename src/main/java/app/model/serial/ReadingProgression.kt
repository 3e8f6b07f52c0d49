/*
 * Lists the two reading directions; each `value` equals its serial name, so either gives the
 * stored string.
 */
package app.model.serial

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.readium.r2.navigator.preferences.ReadingProgression")
enum class ReadingProgression(val value: String) {
    @SerialName("ltr")
    LTR("ltr"),
    @SerialName("rtl")
    RTL("rtl")
}
