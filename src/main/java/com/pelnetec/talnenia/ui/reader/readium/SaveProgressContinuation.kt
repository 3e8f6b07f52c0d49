/*
 * Converts the reader's current Readium locator into a character offset inside a legacy plain-text
 * page and a 0–100 progress value, then persists both through the reader activity. It runs as a
 * suspending function on a coroutine scope and reports back only through shared mutable state:
 * saveStatus holds the outcome, completionFlag marks success, and progressState receives timing
 * marks. The flow is: extract the legacy text for the locator's href, find an offset by range
 * match, then anchor match, then progression ratio, and compute trial or whole-book progress. When
 * that progress is missing it falls back to the stored database value, then builds a BookMeta,
 * persists it, and on success stores a locator envelope in AppSettings. Early returns leave the
 * existing stored progress untouched.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.trial.ChapterListUtil
import app.shelf.entity.BookMeta
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import v9.Logger2 as AppLogger
import app.locator.TextMatcher
import navigation.SpineResolver
import direction.Locator
import app.reader5.HrefIndex
import app.reader5.LocatorEnvelope
import app.reader5.LocatorEnvelopeJson
import app.reader5.ReaderViewportSnapshot
import repository.ReadingRepository
import sdk.SdkErrors
import sdk.SdkProvider
import settings.AppSettings

/**
 * 把当前 Readium 位置折算成旧文本的字符偏移与进度，并写回阅读进度。
 */
class SaveProgressContinuation(
    private val progressState: ReaderProgressSessionState,
    private val locator: Locator,
    private val locatorResolver: LegacyTextOffsetMapper,
    private val allowEmptyText: Boolean,
    private val readerActivity: ReadiumReaderActivity,
    private val legacyLocation: LegacyLocation?,
    private val baseLocator: Locator,
    private val saveStatus: Ref.ObjectRef<ProgressSaveResult?>,
    private val pageIndexResolver: HrefIndex?,
    private val savedHref: String?,
    private val savedProgress: ReaderViewportSnapshot?,
    private val isTrial: Boolean,
    private val useLocatorMatching: Boolean,
    private val trialOffset: Int,
    private val trialFirstIndex: Int,
    private val trialLastIndex: Int,
    private val trialHref: String,
    private val chapterCharCounts: IntArray,
    private val trialPageCount: Int,
    private val pageOffsets: IntArray,
    private val spineLookup: SpineResolver?,
    private val fallbackProgress: Double?,
    private val completionFlag: Ref.BooleanRef,
    private val explicitProgress: Double?,
    private val explicitHref: String?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val bookmarkBaseLocator = baseLocator
        val bookmarkBaseLocations = bookmarkBaseLocator.locations
        // Marks the dispatch time before text extraction; extractMs, computeMs and saveMs are
        // filled later in that order, and saveMs only on a confirmed write.
        progressState.dispatchMs = progressState.elapsedMs()
        val progressLocatorSnapshot = locator
        val progressLocations = progressLocatorSnapshot.locations
        val progressLocationSnapshot = progressLocatorSnapshot.text
        val legacyPagePath = progressLocatorSnapshot.href.toString()
        // Extraction is keyed by the locator's href string; the result carries a nullable text
        // plus its own elapsed time.
        val legacyText = locatorResolver.extractTextTimed(legacyPagePath)
        progressState.extractMs = legacyText.elapsedMs
        progressState.elapsedMs()
        // Missing text becomes an empty string only when allowEmptyText is set; otherwise it stays
        // null and triggers the early return below.
        val nativePageText = legacyText.text
            ?: "".takeIf { allowEmptyText }
        if (nativePageText == null) {
            // Nothing is written on this path, so the previously stored progress survives and the
            // caller sees NO_LEGACY_TEXT through the shared ref.
            saveStatus.element = ProgressSaveResult.NO_LEGACY_TEXT
            AppLogger.warn("ReadiumReaderActivity", "[READER] 进度写回跳过：旧基准文本缺失，保留既有进度 href=$legacyPagePath")
            return
        }
        // The anchor comes from the locator text's b field, falling back to c when b is null or
        // blank; if both are blank there is no anchor.
        val anchorText = progressLocationSnapshot.b?.takeIf { it.isNotBlank() }
            ?.let { jw.r.R0(48, it) }
            ?: progressLocationSnapshot.c?.takeIf { it.isNotBlank() }
                ?.let { jw.r.R0(48, it) }
        val nativeAnchor = anchorText?.let { readerActivity.normalizeForMatch(it) }
        // A null legacyLocation skips range matching entirely; otherwise both range ends go
        // through the same normalizeForMatch as the anchor.
        val bigBlockRange = legacyLocation?.let {
            LegacyTextRange(readerActivity.normalizeForMatch(it.startText), readerActivity.normalizeForMatch(it.endText))
        }
        // A missing range maps to -1, which the when below treats the same as no range match.
        val bigBlockOffset = bigBlockRange?.let {
            TextMatchUtils.findRangeOffset(nativePageText, it.start, it.end, 0)
        } ?: -1
        // Priority is range match first (any non-negative offset), then the first occurrence of
        // the anchor from position 0, else null; a repeated anchor therefore resolves to its
        // earliest position.
        val matchedOffset = when {
            bigBlockOffset >= 0 -> bigBlockOffset
            nativeAnchor != null -> nativeAnchor
                .takeIf { it.isNotBlank() }
                ?.takeIf { nativePageText.isNotEmpty() && it.isNotEmpty() }
                ?.let { anchor ->
                    nativePageText.indexOf(anchor, 0).takeIf { it >= 0 }
                }
            else -> null
        }
        // Ratio fallback, e.g. text length 2000 and progression 0.5 gives offset 1000, while
        // progression 1.0 gives 2000 clamped to 1999, so the offset is always a valid index into
        // non-empty text.
        val legacyCharOffset = matchedOffset ?: run {
            // The current locator's progression is preferred over the base locator's; this local
            // shadows the fallbackProgress constructor property only inside this run block, and
            // later uses read the property.
            val fallbackProgress = progressLocations.progression ?: bookmarkBaseLocations.progression
            val factor = fallbackProgress
                ?.takeIf { nativePageText.isNotEmpty() }
                ?.let {
                    (nativePageText.length * it)
                        .toInt()
                        .coerceIn(0, nativePageText.length - 1)
                }
            // 找不到锚点时按 locator 比例折算；允许空文本时退回页首 offset=0。
            factor ?: if (allowEmptyText) 0 else null
        }
        if (legacyCharOffset == null) {
            // NO_OFFSET means neither matching nor the ratio produced an offset; again nothing is
            // written.
            saveStatus.element = ProgressSaveResult.NO_OFFSET
            AppLogger.warn("ReadiumReaderActivity", "[READER] 进度写回定位失败，保留既有进度 href=$legacyPagePath")
            return
        }

        // Logged only when the offset came from the ratio or empty-text default rather than a text
        // match.
        if (matchedOffset == null) {
            AppLogger.info(
                "ReadiumReaderActivity",
                "[READER] 进度写回比例折算兜底 href=$legacyPagePath offset=$legacyCharOffset"
            )
        }

        // Chapter index of the current href; -1 when no resolver is present, which later makes
        // whole-book chapter progress null.
        val tableHref = pageIndexResolver?.indexOf(legacyPagePath) ?: -1
        val previousProgress = savedProgress
        // verifiedEnd requires a saved snapshot and a saved href equal to the current page path.
        val verifiedEnd = previousProgress != null &&
            savedHref?.equals(legacyPagePath) == true
        val legacyChapterProgress = previousProgress?.chapterProgression
        // endLocked holds when that snapshot's chapter progression is at least 0.995, e.g. 0.996
        // on the same href; a missing value counts as 0.0 and never locks.
        val endLocked = verifiedEnd && (legacyChapterProgress ?: 0.0) >= 0.995
        // Trial end is only ever true for trial books; locator matching uses the saved viewport,
        // otherwise only the configured trial href is checked against the trial chapter range, and
        // any other href gives false.
        val trialEnd = when {
            !isTrial -> false
            // This branch separately requires the snapshot's own href to equal the current path,
            // in addition to any savedHref check folded into endLocked.
            useLocatorMatching ->
                previousProgress != null &&
                    previousProgress.href == legacyPagePath &&
                    ReadiumUtils.isTrialEndAtViewport(
                        tableHref,
                        trialOffset,
                        previousProgress.pageProgression,
                        previousProgress.totalProgression,
                        previousProgress.chapterProgression,
                        endLocked
                    )

            trialHref == legacyPagePath ->
                ChapterListUtil.isTrialEndReached(
                    tableHref,
                    trialFirstIndex,
                    trialLastIndex,
                    trialOffset
                )

            else -> false
        }
        // Null for non-trial books, so trialBookProgress below receives null in that case only if
        // isTrial is false, which never calls it.
        val trialProgress =
            if (isTrial) {
                ReadiumUtils.trialChapterProgress(
                    tableHref,
                    legacyCharOffset,
                    chapterCharCounts,
                    trialOffset,
                    trialPageCount,
                    trialEnd
                )
            } else null

        val overallProgress: Int? =
            if (isTrial) {
                // Spine index defaults to 0 when there is no lookup or it resolves nothing.
                val spineIndex =
                    spineLookup?.resolve(locator)?.index ?: 0
                ReadiumUtils.trialBookProgress(
                    trialProgress,
                    tableHref,
                    trialOffset,
                    allowEmptyText,
                    pageOffsets,
                    spineIndex,
                    trialEnd
                )
            } else null

        // 按各章节字数计算整本进度，任一章节字数为负则放弃。
        val chapterProgress =
            if (!isTrial) {
                // Example: counts [100, 200, 300], chapter 1, offset 50 gives (100 + 50) * 100 /
                // 600 = 25; offset 500 is clamped to 200, giving 300 * 100 / 600 = 50. Sums use
                // Long so large counts do not overflow Int.
                if (tableHref in chapterCharCounts.indices && chapterCharCounts.none { it < 0 }) {
                    val totalChars = chapterCharCounts.fold(0L) { sum, count -> sum + count }
                    // A zero total would divide by zero, so it yields null instead.
                    if (totalChars <= 0L) {
                        null
                    } else {
                        val beforeChars = chapterCharCounts.sliceArray(0 until tableHref)
                            .fold(0L) { sum, count -> sum + count }
                        ((
                            beforeChars + legacyCharOffset
                                .coerceIn(
                                    0,
                                    chapterCharCounts[tableHref]
                                )
                            ) * 100L / totalChars)
                            .toInt()
                            .coerceIn(0, 100)
                    }
                } else null
            } else null
        progressState.computeMs = progressState.elapsedMs()

        // The stored progress is read only when the computed value is missing: a trial with null
        // overall progress, or a non-trial with null chapter progress and no finite
        // fallbackProgress property. Any error is reported or caught and yields null.
        val statsProgress =
            if ((isTrial && overallProgress == null) || (!isTrial && chapterProgress == null && (fallbackProgress == null || !fallbackProgress.isFinite()))) {
                runCatching {
                    val sdk = SdkProvider.current()
                    val progressEntity = try {
                        val repository = sdk.repository as ReadingRepository
                        val database = repository.database()
                        database.checkOpen()
                        repository.account.ensureSession()
                        val entity = database.progressDao(repository.userKey)?.findProgress(readerActivity.resourceId)
                        database.checkOpen()
                        entity
                    } catch (e: Throwable) {
                        SdkErrors.report(e)
                        null
                    }
                    progressEntity?.progress
                }.getOrNull()
            } else null
        // One timestamp is shared by meta.updateTime and the persisted log line so both show the
        // same time.
        val pageWriteTimeMs = System.currentTimeMillis()

        // The placeholder values set in apply are all overwritten in also except syncStatus, which
        // stays 1; offset is set only in also.
        val session =
            BookMeta()
                .apply {
                    this.resourceId = ""
                    this.fileId = ""
                    this.pagePath = ""
                    this.progress = -1
                    this.summary = ""
                    this.updateTime = System.currentTimeMillis()
                    this.syncStatus = 1
                }.also { meta ->
                    meta.resourceId = readerActivity.resourceId

                    // Both a reported exception and a runCatching failure end as an empty fileId,
                    // as does a null DAO or query result, through orEmpty.
                    meta.fileId =
                        runCatching {
                            val sdk = SdkProvider.current()
                            try {
                                val repository = sdk.repository as ReadingRepository
                                val database = repository.database()
                                database.checkOpen()
                                repository.account.ensureSession()
                                val fileId = database.progressDao(repository.userKey)?.findFileId(readerActivity.resourceId)
                                database.checkOpen()
                                fileId
                            } catch (e: Throwable) {
                                SdkErrors.report(e)
                                ""
                            }
                        }.getOrNull()
                            .orEmpty()

                    meta.pagePath = legacyPagePath

                    meta.offset = legacyCharOffset

                    // Order: trial overall progress, then trial stored progress, then
                    // chapter-based progress, then the fallbackProgress property, then stored
                    // progress, with -1 when all are missing.
                    meta.progress =
                        when {
                            isTrial && overallProgress != null ->
                                overallProgress
                                    .coerceIn(0, 100)
                            isTrial -> statsProgress ?: -1
                            chapterProgress != null ->
                                chapterProgress
                                    .coerceIn(0, 100)
                            // Example: fallbackProgress 0.437 becomes 43.7 and rounds to 44;
                            // values outside 0..1 are clamped first.
                            fallbackProgress?.isFinite() == true ->
                                (
                                    fallbackProgress
                                        .coerceIn(0.0, 1.0) * 100
                                    ).roundToInt()
                                    .coerceIn(0, 100)
                            else -> statsProgress ?: -1
                        }

                    // Summary is up to 100 characters starting at the offset; with allowEmptyText
                    // and empty text the offset is 0 and the summary is empty.
                    meta.summary = nativePageText
                        .substring(
                            legacyCharOffset,
                            (legacyCharOffset + 100).coerceAtMost(nativePageText.length)
                        )

                    meta.updateTime = pageWriteTimeMs
                }

        // Used on both outcomes: with null after a confirmed save and with the throwable after a
        // failure; a false write result logs nothing here.
        val reportSaveResult: (Throwable?) -> Unit =
            { error ->
                AppLogger.info(
                    "ReadiumReaderActivity",
                    "[READER] progress result book=${readerActivity.resourceId} href=$legacyPagePath chapter=$tableHref " +
                        "trial=$isTrial matching=$useLocatorMatching trialOffset=$trialOffset trialPages=$trialPageCount " +
                        "trialRange=$trialFirstIndex-$trialLastIndex trialHref=$trialHref snapshot=$savedProgress " +
                        "endLocked=$endLocked trialEnd=$trialEnd progress=${session.progress} error=$error"
                )
            }

        val writeResult =
            runCatching {
                // Any exception from persistProgress is captured by runCatching; the callback only
                // logs once the activity reports persistence.
                readerActivity.persistProgress(session, isTrial, overallProgress) {
                    AppLogger.info(
                        "ReadiumReaderActivity",
                        "[READER] progress persisted book=${readerActivity.resourceId} chapter=$tableHref offset=$legacyCharOffset trial=$isTrial at=$pageWriteTimeMs"
                    )
                }
            }
        val writeFailed = writeResult.isFailure
        if (writeResult.getOrNull() == true) {
            progressState.saveMs = progressState.elapsedMs()
        }

        // Success needs both no exception and a true result; a false result leaves saveStatus
        // unchanged and completionFlag false.
        if (!writeFailed && writeResult.getOrThrow()) {
            saveStatus.element = ProgressSaveResult.SAVED
            AppLogger.info("ReadiumReaderActivity", "[READER] 进度写回 pagePath=${legacyPagePath} offset=${legacyCharOffset} progress=${session.progress} trial=${isTrial} trialEnd=${trialEnd}")
            reportSaveResult(null)

            // 保存带 progression 的完整 locator，供重开时恢复位置。
            runCatching {
                val legacyOffset = legacyCharOffset
                val chapterTextLength = nativePageText.length
                val sameHref = explicitHref == legacyPagePath
                val currentProgression = progressLocations.progression
                val baseProgression = bookmarkBaseLocations.progression
                val sameLocation =
                    progressLocatorSnapshot.href.toString() ==
                        bookmarkBaseLocator.href
                            .toString()
                // Priority: explicitProgress only on the same href and within 0..1, then current
                // progression, then base progression only when the base locator has the same href,
                // then offset over length (e.g. 500 / 2000 = 0.25). Every offset path yields a
                // non-negative value, so TextMatcher.progressionFor is reached only for empty
                // text.
                val finalProgress = explicitProgress
                    ?.takeIf { sameHref && it in 0.0..1.0 }
                    ?: currentProgression
                    ?: baseProgression
                        ?.takeIf { sameLocation }
                    ?: chapterTextLength.takeIf { legacyOffset >= 0 && it > 0 }
                        ?.let { (legacyOffset.toDouble() / it).coerceIn(0.0, 1.0) }
                    ?: TextMatcher.progressionFor(legacyCharOffset, nativePageText.length)

                val publication = readerActivity.publication

                // Prefers a locator rebuilt from the publication's link for this href; without a
                // publication or link it falls back to the incoming locator with the new
                // progression.
                val readerLocator = publication
                    ?.let { pub ->
                        ReadiumReaderActivity.linkForHref(pub, legacyPagePath)
                            ?.let { pub.locatorFromLink(it) }
                    }
                    ?.copyWithLocations(progression = finalProgress)
                val hrefBoundLocator =
                    readerLocator ?: progressLocatorSnapshot.copyWithLocations(progression = finalProgress)

                // Blank JSON falls back to the base locator's JSON so the envelope always carries
                // a locator string.
                val hrefBasedLocatorText =
                    hrefBoundLocator
                        .toJSON()
                        .toString()
                        .ifBlank { bookmarkBaseLocator.toJSON().toString() }

                val envelope =
                    LocatorEnvelope(
                        hrefBasedLocatorText,
                        legacyPagePath,
                        legacyCharOffset,
                        readerActivity.clientId,
                        1
                    )

                // Writes the envelope under a per-resource key and removes three other
                // per-resource keys, so only the envelope remains for this book.
                AppSettings
                    .editor()
                    .apply {
                        putString("reader_native_loc_envelope_${readerActivity.resourceId}", LocatorEnvelopeJson.encode(envelope))
                        remove("reader_native_loc_json_${readerActivity.resourceId}")
                        remove("reader_native_loc_path_${readerActivity.resourceId}")
                        remove("reader_native_loc_off_${readerActivity.resourceId}")
                    }
                    .apply()
            }
            // Set even if the envelope block failed, since its runCatching swallows any exception;
            // only the progress write decides this flag.
            completionFlag.element = true
        }

        val error = writeResult.exceptionOrNull()
        // A thrown write error marks SAVE_FAILED and is logged twice, once as an error and once
        // through the shared result logger.
        if (error != null) {
            saveStatus.element = ProgressSaveResult.SAVE_FAILED
            AppLogger.error("ReadiumReaderActivity", "[READER] 进度写回失败 ${error}")
            reportSaveResult(error)
        }
    }
}
