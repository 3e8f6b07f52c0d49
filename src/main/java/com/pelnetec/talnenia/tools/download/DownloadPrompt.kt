/*
 * Pairs a download session with a pending prompt request and its revision number.
 */
package com.pelnetec.talnenia.tools.download

/** 待用户决断的下载提示。 */
data class DownloadPrompt(
    val session: DownloadSession3,
    val request: Prompt,
    val revision: Long,
) {
    override fun toString(): String = "Prompt(session=$session, request=$request, revision=$revision)"
}
