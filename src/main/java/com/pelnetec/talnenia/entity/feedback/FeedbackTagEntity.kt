/*
 * Mutable serializable feedback tag record; each field defaults to zero or empty.
 */
package com.pelnetec.talnenia.entity.feedback

import kotlinx.serialization.Serializable

@Serializable
class FeedbackTagEntity {
    var tagId: Long = 0
    var tagName: String = ""
    var displayOrder: Int = 0
}
