/*
 * Lists six alignments stored by lowercase name; START and END are separate constants from LEFT
 * and RIGHT.
 */
package app.model.serial

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.readium.r2.navigator.preferences.TextAlign")
enum class TextAlign {
    @SerialName("center")
    CENTER,
    @SerialName("justify")
    JUSTIFY,
    @SerialName("start")
    START,
    @SerialName("end")
    END,
    @SerialName("left")
    LEFT,
    @SerialName("right")
    RIGHT
}
