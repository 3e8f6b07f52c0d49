/*
 * Handles one fixed-layout page's events, chosen by variant. Variant 0 marks the page visible and
 * returns its PageDisposeEffect, variant 1 stores the page height unpacked from a size, and any
 * other variant stores the page's ZipArchive in the controller's state.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.webpage.ZipArchive

internal class ReaderEffectHandler(
    private val host: FixedPageHost,
    private val pageIndex: Int,
    private val variant: Int,
) : (Any?) -> Any {
    override fun invoke(arg: Any?): Any = when (variant) {
        0 -> {
            host.visiblePages.add(pageIndex)
            PageDisposeEffect(host, pageIndex)
        }
        1 -> {
            val packedSize = (arg as s3.m).a
            // The lower 32 bits of the packed size hold the height.
            host.pageHeights[pageIndex] = (packedSize and 0xffffffffL).toInt()
            Unit
        }
        else -> {
            host.controller.state().pageContents[pageIndex] = arg as ZipArchive
            Unit
        }
    }
}
