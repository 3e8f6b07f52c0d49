/*
 * A callback carrying the user's choice for a prompt. Completing the reply deferred hands a
 * Boolean answer to whoever awaits it.
 */
package com.pelnetec.talnenia.tools.download

import kotlinx.coroutines.CompletableDeferred

/**
 * 弹窗决议：原路返回 [prompt]（[DownloadPrompt]），携带用户 [choice] 与 [reply]。
 */
data class PromptDecision(
    val prompt: DownloadPrompt,
    val choice: MeteredWaitPolicy,
    val reply: CompletableDeferred<Boolean>,
) : DownloadCallback {
    override fun toString(): String = "Decide(prompt=$prompt, choice=$choice, reply=$reply)"
}
