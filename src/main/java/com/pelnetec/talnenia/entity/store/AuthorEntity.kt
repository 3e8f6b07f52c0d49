/*
 * Serializable author record; every property has a default, so JSON keys it lacks still decode.
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.Serializable

@Serializable
class AuthorEntity {
    var id: Long = 0
    var authorId: Long = 0
    var name: String = ""
    var picture: String = ""
    var displayOrder: Int = 0
}
