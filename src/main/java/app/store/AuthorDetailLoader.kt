package app.store

import app.analytics.OnceReporter
import app.analytics.SharedCacheHolder
import android.text.Html
import android.view.View
import calls.SdkCalls
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.store.AuthorDetailActivity
import app.util10.CommonUtils
import app.tts4.SdkInitializer
import app.diagnostics2.ResultKind
import app.network2.DetailFetchContinuation
import app.network2.RemoteFetchCoroutine
import repository.StoreRepository
import entity.store.serializers.File2
import entity.store.serializers.Reader2
import app.util9.CoverUtils

/**
 * If cacheOnly is false, this fetches a File2 with mode 0. If it is true, it fetches a Reader2
 * with mode 1. Both results fill the same avatar, summary and name views.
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
            val repository = SdkInitializer.requireSdk().bookStoreHelper.repository as StoreRepository
            val environment = repository.environment

            val author =
                SdkCalls.call(
                    environment,
                    DetailFetchContinuation(null, repository, keyword, authorId, 0),
                    RemoteFetchCoroutine(environment, null, 16)
                ) as File2?

            if (requestId != activity.refreshSeq) {
                // A newer refresh changed refreshSeq, so this result is dropped before it can
                // report or overwrite the views.
                return
            }

            with(SharedCacheHolder.cacheFactory) {
                // The count is only 0 or 1. A null author is reported as EMPTY, not as a failure.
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

            // The placeholder follows the theme only in this branch. The Reader2 branch always
            // uses the publisher placeholder.
            if (
                SdkInitializer.requireSdk().settings
                    .isLightTheme()
            ) {
                CoverUtils.loadCover(
                    activity.getAvatarImageView(),
                    author?.mimeType,
                    R.drawable.ic_default_author
                )
            } else {
                CoverUtils.loadCover(
                    activity.getAvatarImageView(),
                    author?.mimeType,
                    R.drawable.ic_default_author_dark
                )
            }

            // A null path becomes an empty string. Scripts and styles are stripped before the HTML
            // is parsed.
            activity
                .getSummaryExpandTextViewTwo()
                .currentText = Html
                .fromHtml(
                    CommonUtils.stripScriptAndStyle(
                        author?.path ?: ""
                    )
                )

            activity
                .authorNameTextView
                .text = author?.name ?: ""
        } else {
            val repository = SdkInitializer.requireSdk().bookStoreHelper.repository as StoreRepository
            val environment = repository.environment

            val reader =
                SdkCalls.call(
                    environment,
                    DetailFetchContinuation(null, repository, keyword, authorId, 1),
                    RemoteFetchCoroutine(environment, null, 22)
                ) as Reader2?

            if (requestId != activity.refreshSeq) {
                // Same staleness rule as above: a superseded refresh leaves the views untouched.
                return
            }

            with(SharedCacheHolder.cacheFactory) {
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

            CoverUtils.loadCover(
                activity.getAvatarImageView(),
                reader?.avatar,
                R.drawable.ic_default_publisher_avatar
            )

            activity
                .getSummaryExpandTextViewTwo()
                .currentText = Html
                .fromHtml(
                    CommonUtils.stripScriptAndStyle(
                        reader?.url ?: ""
                    )
                )

            activity
                .authorNameTextView
                .text = reader?.name ?: ""
        }

        // The summary is hidden whenever the final text is empty, for example after a null source
        // or after stripping leaves nothing.
        if (activity.getSummaryExpandTextViewTwo().currentText.isEmpty()) {
            activity.getSummaryExpandTextViewTwo().visibility = View.GONE
        } else {
            activity.getSummaryExpandTextViewTwo().visibility = View.VISIBLE
        }
    }
}
