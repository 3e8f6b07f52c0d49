/*
 * Serializable category with an id and a name, each holding a default value.
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.Serializable

@Serializable
class CategoryEntity {

    var id: Long = 0

    var name: String = ""

}
