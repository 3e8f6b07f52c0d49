/*
 * Serializable pair of string id and type, both defaulting to empty.
 */
package com.pelnetec.talnenia.entity

import kotlinx.serialization.Serializable

@Serializable
class AssociatedObject {
    var id: String = ""
    var type: String = ""
}
