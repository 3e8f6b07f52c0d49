/*
 * Serializable favorite total, which stays 0 when the field is absent.
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.Serializable

@Serializable
class FavoriteCountEntity {
    var total: Int = 0
}
