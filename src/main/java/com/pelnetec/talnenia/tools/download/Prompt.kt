package com.pelnetec.talnenia.tools.download

/**
 * The files list is typed Any, so its element types are not checked here.
 */
data class Prompt (
    val account: String,
    val groupId: String,
    val files: ArrayList<Any>
)
