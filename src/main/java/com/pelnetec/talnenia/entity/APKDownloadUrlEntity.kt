/*
 * Serializable holder for a download URL and an expiry number read from JSON key expiredin.
 */
package com.pelnetec.talnenia.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class APKDownloadUrlEntity {
    var downloadUrl: String? = ""
    @SerialName("expiredin")
    var expiredIn = 0L
}
