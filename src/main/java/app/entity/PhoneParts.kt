package app.entity

/**
 * The country code is always present, but nationalNumber may be null.
 */
data class PhoneParts(
    val countryCode: String,
    val nationalNumber: String?,
)
