/*
 * Download states, each paired with a lowercase string token that contentOf turns back into its
 * state.
 */
package com.pelnetec.talnenia.constants

enum class DownloadStatus(val value: String) {
    EMPTY("empty"),
    WAIT("wait"),
    CANCEL("cancel"),
    QUEUE("queue"),
    BEGIN("begin"),
    DOWNLOADING("downloading"),
    /**
     * The token is "completed", not "complete", and contentOf matches that same spelling.
     */
    COMPLETE("completed"),
    PAUSE("pause"),
    ERROR("error"),
    UPDATE("update");

    companion object {
        /**
         * Null and unknown tokens, such as "done", fall back to EMPTY rather than failing.
         */
        fun contentOf(value: String?): DownloadStatus {
            return when (value) {
                "empty" -> EMPTY
                "wait" -> WAIT
                "cancel" -> CANCEL
                "queue" -> QUEUE
                "begin" -> BEGIN
                "downloading" -> DOWNLOADING
                "completed" -> COMPLETE
                "pause" -> PAUSE
                "error" -> ERROR
                "update" -> UPDATE
                else -> EMPTY
            }
        }
    }
}
