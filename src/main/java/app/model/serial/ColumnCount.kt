/*
 * Lists column layout choices; ONE and TWO are stored as the strings "1" and "2", not numbers.
 */
package app.model.serial

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.readium.r2.navigator.preferences.ColumnCount")
enum class ColumnCount {
    @SerialName("auto")
    AUTO,
    @SerialName("1")
    ONE,
    @SerialName("2")
    TWO
}
