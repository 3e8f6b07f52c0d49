/*
 * Serializable binding details: avatar path, nickname and platform id, all nullable and null by
 * default.
 */
package com.pelnetec.talnenia.entity

import kotlinx.serialization.Serializable

@Serializable
class BindInfo {
    var avatarPath: String? = null
    var nickname: String? = null
    var platformId: String? = null
}
