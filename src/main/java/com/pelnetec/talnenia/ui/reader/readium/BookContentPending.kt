/*
 * Scans a book's archive page by page to collect per-page reader evidence. processResources opens
 * the file at bookFilePath as a zip and builds one index of entry names. It then walks the given
 * resources in order: pages that are not body pages get all-false evidence, and body pages are
 * read through readEntryBytes, normalized by PageEvidenceParser and parsed with a ResourceResolver
 * that shares the zip, the index and the groups map. The caller's predicate is checked between
 * steps and can stop the scan early. The result carries the evidence so far, a status of
 * COMPLETED, INTERRUPTED or FAILED, and running parse statistics.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.TextPaint
import app.holder3.ValueHolder
import app.epub.util.DrmFormat
import app.epub.util.MediaTypes
import com.pelnetec.talnenia.drm.DrmResourceRegistry
import app.reader5.FootnoteLinks
import epub.GreekNormalizer
import app.reader5.HebrewNormalizer
import app.reader5.ReaderPageEvidence
import app.reader5.ReaderStore
import html.HtmlSpanParser
import legacytext.DisplayTextConverter
import app.locator.DisplayTextReplacement
import app.locator.LegacySourceBoundaryProjection
import legacytext.TextTransform
import v9.Logger2
import app.richtext.ColorLabelSpan
import richtext.InlineImageSpan
import app.richtext.NoteSpan
import settings.AppSettings
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.locks.ReentrantLock
import java.util.zip.ZipFile

/** Members of BookContent that nothing in the app calls; moved out unchanged: they need ScanResult, ScanStatus, ResourceProfile, PageEvidenceParser and ResourceResolver, which exist nowhere. */
private class BookContentPending {
    /** 逐个资源提取页面证据. */
    @Throws(IOException::class)
    fun processResources(
        resources: List<ResourceProfile>,
        function: (Int) -> Boolean
    ): ScanResult {
        // If opening the archive throws anything, the scan fails at once with no evidence and
        // fresh stats.
        val file = try {
            ZipFile(bookFilePath)
        } catch (e: Throwable) {
            return ScanResult(emptyList(), ScanStatus.FAILED, ParseStats())
        }
        // use closes the zip on every way out below, including the early returns made from inside
        // forEach.
        file.use { zip ->
            val index = ValueHolder(zip.entries().asSequence().map { it.name }.toList())
            val evidence = mutableListOf<ReaderPageEvidence>()
            // One insertion-ordered map is passed to each page's ResourceResolver, so all pages of
            // this scan share it.
            val groups = LinkedHashMap<String, ResourceProfile>()
            var profileRevision = 0
            var parseStats = ParseStats()
            // The predicate receives the number of pages parsed so far, which profileRevision
            // counts.
            val shouldContinue = { function.invoke(profileRevision) }
            // A return inside this forEach leaves processResources itself, not just the current
            // resource; only return@forEach moves on to the next resource.
            resources.forEach { resource ->
                if (!shouldContinue()) return ScanResult(
                    evidence,
                    ScanStatus.INTERRUPTED,
                    parseStats
                )
                // Pages that are not body pages get all-false evidence and are never read.
                if (!resource.isEligibleBodyPage) {
                    evidence += ReaderPageEvidence(
                        resource.href,
                        hasListMarker = false,
                        hasConsecutiveNumericMarkers = false,
                        hasVerseMarker = false
                    )
                    return@forEach
                }
                // The read is given the same 32 MiB limit (33,554,432 bytes) and the same
                // predicate, so it can stop part way.
                when (val read = readEntryBytes(
                    zip,
                    index,
                    resource.href,
                    32 * 1024 * 1024,
                    shouldContinue,
                    limited = true
                )) {
                    is ReadResult.ReadSuccess -> {
                        val bytes = read.bytes
                        if (!shouldContinue()) return ScanResult(
                            evidence,
                            ScanStatus.INTERRUPTED,
                            parseStats
                        )
                        if (!shouldContinue()) return ScanResult(
                            evidence,
                            ScanStatus.INTERRUPTED,
                            parseStats
                        )
                        // Raw page bytes are capped at 32 MiB.
                        if (bytes.size > 32 * 1024 * 1024) {
                            return ScanResult(
                                evidence,
                                ScanStatus.FAILED,
                                parseStats
                            )
                        }
                        // Page bytes are always decoded as UTF-8, whatever encoding the page
                        // declares.
                        val rawText = bytes.toString(Charsets.UTF_8)
                        val text = PageEvidenceParser.normalizeHtml(rawText)
                        if (!shouldContinue()) return ScanResult(
                            evidence,
                            ScanStatus.INTERRUPTED,
                            parseStats
                        )
                        // The second cap of 8 MiB counts UTF-8 bytes of the normalized text, while
                        // the stats below count UTF-16 chars.
                        val pageChars = text.toByteArray(Charsets.UTF_8).size
                        if (pageChars > 8 * 1024 * 1024) {
                            return ScanResult(
                                evidence,
                                ScanStatus.FAILED,
                                parseStats
                            )
                        }
                        // Example: after body pages of 1,000 and 3,000 normalized chars,
                        // parsedPages is 2, maxPageChars is 3,000 and parsedChars is 4,000.
                        parseStats = parseStats.copy(
                            parsedPages = parseStats.parsedPages + 1,
                            maxPageChars = maxOf(parseStats.maxPageChars, text.length),
                            parsedChars = parseStats.parsedChars + text.length
                        )
                        val resolver = ResourceResolver(this, zip, index, groups, shouldContinue)
                        val item = PageEvidenceParser.parse(resource.href, text, resource.volume, resolver)
                        // A null parse or a resolver stopped by the predicate ends the scan as
                        // INTERRUPTED, keeping the evidence gathered so far.
                        if (item == null || resolver.interrupted) {
                            return ScanResult(evidence, ScanStatus.INTERRUPTED, parseStats)
                        }
                        if (!shouldContinue()) return ScanResult(
                            evidence,
                            ScanStatus.INTERRUPTED,
                            parseStats
                        )
                        evidence += item
                        // Counted only after the page's evidence is added, so the predicate sees
                        // the number of finished body pages; skipped non-body pages are not
                        // counted.
                        profileRevision++
                    }

                    // Skipped means the predicate or closing stopped the read.
                    ReadResult.Skipped -> return ScanResult(
                        evidence,
                        ScanStatus.INTERRUPTED,
                        parseStats
                    )

                    // A missing, oversized or unreadable entry fails the whole scan.
                    ReadResult.Missing -> return ScanResult(
                        evidence,
                        ScanStatus.FAILED,
                        parseStats
                    )
                }
            }
            // Reached only when every resource was handled without an early return.
            return ScanResult(evidence, ScanStatus.COMPLETED, parseStats)
        }
    }
}
