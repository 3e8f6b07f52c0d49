/*
 * Pairs each theme with content and background color ints; only the lowercase name is stored, so
 * colors come from these constants.
 */
package app.model.serial

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.readium.r2.navigator.preferences.Theme")
enum class Theme(
    val contentColor: Int,
    val backgroundColor: Int
) {
    @SerialName("light")
    LIGHT(darkBackground, whiteBackground),
    @SerialName("dark")
    DARK(nearWhiteBackground, blackBackground),
    @SerialName("sepia")
    SEPIA(darkSurface, sepiaBackground)
}
