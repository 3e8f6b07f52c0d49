/*
 * Serializable help article record; fields missing from decoded input keep their zero or empty
 * defaults.
 */
package com.pelnetec.talnenia.entity.feedback

import kotlinx.serialization.Serializable

@Serializable
class HelpArticleEntity {
    var id: Long = 0
    var title: String = ""
    var content: String = ""
    var createTime: Long = 0
}
