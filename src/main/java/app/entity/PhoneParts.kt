package app.entity

/**
 * A phone number split into its country code (may be empty) and its national digits.
 */
data class PhoneParts(
    val countryCode: String,
    val nationalNumber: String,
)
