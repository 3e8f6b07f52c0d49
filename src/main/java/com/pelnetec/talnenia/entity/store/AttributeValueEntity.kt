/*
 * Serializable pair of a name and deep-link string, both defaulting empty.
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.Serializable

@Serializable
class AttributeValueEntity {
    var deepLink: String = ""
    var name: String = ""
}
