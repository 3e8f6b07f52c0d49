/*
 * Prints upload progress to standard output as the sent and total byte counts.
 */
package com.pelnetec.talnenia.network

internal class UploadProgressLogger {
    suspend operator fun invoke(
        sentBytes: Long,
        totalBytes: Long,
    ) {
        println("Sent $sentBytes bytes from $totalBytes")
    }
}
