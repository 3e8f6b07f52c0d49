/*
 * Serializable id-and-name model; both fields take their defaults when their JSON keys are absent.
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.Serializable

@Serializable
class PublisherEntity {
    var id: Long = 0
    var name: String = ""
}
