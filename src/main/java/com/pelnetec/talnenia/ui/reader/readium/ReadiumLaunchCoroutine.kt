/*
 * Builds a reader intent from the arguments and starts it through PresentationLauncher with the
 * open tracker. The transfer path is chosen only when the caller is itself a
 * ReadiumReaderActivity.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.analytics.PresentationLauncher
import app.analytics.ReaderOpenTracker
import com.pelnetec.talnenia.ui.read.BookReadTransferActivity

/**
 * Opens the Readium reader. When called from a reader that shows another resource, the launch goes
 * through [BookReadTransferActivity] and the current reader is closed.
 */
suspend fun launchReadiumReader(
    context: Context,
    bookId: String,
    pageCode: String?,
    resourceType: String?,
    locatorJson: String?,
    bookType: String?,
    forDate: Bundle?,
    fromBookmark: Boolean,
    openFullText: Boolean,
    fromChapterId: Int,
    chapterName: Int,
    chapterPosition: Int,
    recordReadingSeconds: Int,
    progression: Long,
    openTracker: ReaderOpenTracker,
) {
    // chapterName is passed as chapterId and chapterPosition as wordId.
    val intent = ReadiumReaderActivity.createReaderIntent(
        context = context,
        bookId = bookId,
        pageCode = pageCode,
        resourceType = resourceType,
        locatorJson = locatorJson,
        bookType = bookType,
        forDate = forDate,
        fromBookmark = fromBookmark,
        openFullText = openFullText,
        fromChapterId = fromChapterId,
        chapterId = chapterName,
        wordId = chapterPosition,
        recordReadingSeconds = recordReadingSeconds,
        progression = progression,
    )
    val isSwitch = context is ReadiumReaderActivity
    val currentArgument = (context as? ReadiumReaderActivity)?.intent?.getStringExtra(
        "ResourceId",
    )
    // A transfer needs the current "ResourceId" extra and the requested type to be non-blank and
    // different. For example, current "a" with requested "b" transfers. A blank value on either
    // side, or equal values, starts the plain reader intent instead.
    val needsReadiumTransfer = isSwitch && resourceType != null &&
        !resourceType.isNullOrBlank() &&
        !currentArgument.isNullOrBlank() &&
        currentArgument != resourceType

    val finalIntent = if (needsReadiumTransfer) {
        // Only the extras of the built intent are copied; the target becomes
        // BookReadTransferActivity.
        Intent(context, BookReadTransferActivity::class.java).apply { intent.extras?.let { putExtras(it) } }
    } else {
        intent
    }
    PresentationLauncher.startPresentation(context, finalIntent, openTracker)
    // The current reader is finished only on the transfer path, and only after the start call.
    if (needsReadiumTransfer) {
        (context as? ReadiumReaderActivity)?.finish()
    }
}
