/*
 * Wraps a font family name, serialized through FontFamilySerializer as a bare string.
 */
package app.model.serial

import kotlinx.serialization.Serializable

@Serializable(with = FontFamilySerializer::class)
data class FontFamily(val name: String) {
    companion object {}
}
