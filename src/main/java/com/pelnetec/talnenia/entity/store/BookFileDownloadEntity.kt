/*
 * Serializable download details: a URL, its file id and an expiry number.
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.Serializable

@Serializable
class BookFileDownloadEntity {
    var downloadUrl: String = ""
    var expiredin: Long = 0
    var fileId: String = ""
}
