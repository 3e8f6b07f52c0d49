/*
 * Loads one entity's details, either an editor or a publisher, and fills the avatar, name and
 * summary views of an AuthorDetailActivity. Each branch awaits its API call and drops the result
 * if activity.refreshSeq no longer equals requestId. It then reports SUCCESS or EMPTY and writes
 * the views. A null entity still writes empty text and a placeholder avatar, and the shared step
 * at the end hides the summary when its text is empty.
 */
package app.store

import app.analytics.OnceReporter
import app.analytics.SharedCacheHolder
import android.text.Html
import android.view.View
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.store.AuthorDetailActivity
import app.util10.CommonUtils
import app.tts4.SdkInitializer
import app.diagnostics2.ResultKind
import com.pelnetec.talnenia.entity.store.EditorDetailsEntity
import com.pelnetec.talnenia.entity.store.PublisherDetailsEntity
import app.util9.CoverUtils

/**
 * If cacheOnly is false, this fetches the author (editor) details. If it is true, it fetches the
 * publisher details. Both results fill the same avatar, summary and name views.
 */
class AuthorDetailLoader(
    private val cacheOnly: Boolean,
    private val authorId: Long,
    private val keyword: String,
    private val requestId: Long,
    private val activity: AuthorDetailActivity,
    private val loadState: OnceReporter?
) {

    suspend fun load() {
        if (!cacheOnly) {
            val author: EditorDetailsEntity? =
                SdkInitializer.requireSdk().api.getEditorDetails(authorId, keyword)

            // A stale response returns here, so it neither reports nor touches any view, including
            // the summary visibility at the end.
            if (requestId != activity.refreshSeq) {
                return
            }

            with(SharedCacheHolder.cacheFactory) {
                // count can only be 0 or 1, since a single entity either came back or did not. A
                // null loadState means nothing is reported.
                val count =
                    if (author != null) {
                        1
                    } else {
                        0
                    }

                loadState?.report(
                    if (count > 0) {
                        ResultKind.SUCCESS
                    } else {
                        ResultKind.EMPTY
                    }
                )
            }

            // The placeholder follows the theme only in this branch. The publisher branch always
            // uses the publisher placeholder.
            if (
                SdkInitializer.requireSdk().settings
                    .isLightMode()
            ) {
                CoverUtils.loadCover(
                    activity.avatarImageView,
                    author?.picture,
                    R.drawable.ic_default_author
                )
            } else {
                CoverUtils.loadCover(
                    activity.avatarImageView,
                    author?.picture,
                    R.drawable.ic_default_author_dark
                )
            }

            // The description goes through CommonUtils.stripScriptAndStyle before Html.fromHtml
            // renders it. A null entity or description gives empty text, which the final check
            // hides.
            activity
                .summaryExpandTextViewTwo
                .text = Html
                .fromHtml(
                    CommonUtils.stripScriptAndStyle(
                        author?.description0 ?: ""
                    )
                )

            // A null entity blanks the name instead of keeping whatever text was there before.
            activity
                .authorNameTextView
                .text = author?.name ?: ""
        } else {
            val reader: PublisherDetailsEntity? =
                SdkInitializer.requireSdk().api.getPublisherDetails(authorId, keyword)

            // This is the same staleness test as in the editor branch, against the same
            // refreshSeq.
            if (requestId != activity.refreshSeq) {
                return
            }

            with(SharedCacheHolder.cacheFactory) {
                // Reporting mirrors the editor branch: SUCCESS when a publisher came back, EMPTY
                // when it is null.
                val count =
                    if (reader != null) {
                        1
                    } else {
                        0
                    }

                loadState?.report(
                    if (count > 0) {
                        ResultKind.SUCCESS
                    } else {
                        ResultKind.EMPTY
                    }
                )
            }

            // The placeholder here does not depend on isLightMode.
            CoverUtils.loadCover(
                activity.avatarImageView,
                reader?.picture,
                R.drawable.ic_default_publisher_avatar
            )

            activity
                .summaryExpandTextViewTwo
                .text = Html
                .fromHtml(
                    CommonUtils.stripScriptAndStyle(
                        reader?.description0 ?: ""
                    )
                )

            activity
                .authorNameTextView
                .text = reader?.name ?: ""
        }

        // Shared by both branches once the text is set. Empty rendered text, for example from a
        // null entity, sets the view to GONE.
        if (activity.summaryExpandTextViewTwo.text.isEmpty()) {
            activity.summaryExpandTextViewTwo.visibility = View.GONE
        } else {
            activity.summaryExpandTextViewTwo.visibility = View.VISIBLE
        }
    }
}
