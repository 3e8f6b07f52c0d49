/*
 * Pairs scanned pages of any type with an outcome and volume counters.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class ReaderPublicationResourceScan<T>(
    val pages: List<T>,
    val status: OperationResult,
    val volume: ReaderProfileScanVolume,
)
