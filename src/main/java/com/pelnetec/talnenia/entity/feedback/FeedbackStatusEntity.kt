/*
 * Serializable wrapper holding one integer feedback status, defaulting to 0.
 */
package com.pelnetec.talnenia.entity.feedback

import kotlinx.serialization.Serializable

@Serializable
class FeedbackStatusEntity {
    var feedbackStatus: Int = 0
}
