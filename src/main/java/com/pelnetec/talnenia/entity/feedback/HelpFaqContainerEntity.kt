/*
 * Serializable FAQ group that nests help articles under an id and title.
 */
package com.pelnetec.talnenia.entity.feedback

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class HelpFaqContainerEntity {
    var id: Long = 0
    var title: String = ""
    /**
     * Encoded under the key "articles"; stays null when that key is absent.
     */
    @SerialName("articles") var articleList: List<HelpArticleEntity>? = null
}
