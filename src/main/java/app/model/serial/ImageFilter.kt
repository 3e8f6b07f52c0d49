/*
 * Lists the two image filters, stored as their lowercase names "darken" and "invert".
 */
package app.model.serial

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.readium.r2.navigator.preferences.ImageFilter")
enum class ImageFilter {
    @SerialName("darken")
    DARKEN,
    @SerialName("invert")
    INVERT
}
