package app.tts4

import com.pelnetec.talnenia.entity.feedback.FeedbackDetailEntity
import com.pelnetec.talnenia.entity.feedback.FeedbackSaveEntity
import com.pelnetec.talnenia.entity.feedback.FeedbackTagEntity
import com.pelnetec.talnenia.network.TalneNiaAllExceptionsApi
import com.pelnetec.talnenia.network.TalneNiaApi

/**
 * The user-feedback calls of the backend: the tags of an entrance and sending a feedback. The
 * feedback list is the first commit's [TalneNiaAllExceptionsApi.getFeedbackTitleList] ([userApi]).
 */
class FeedbackApi internal constructor(private val api: TalneNiaApi, private val userApi: TalneNiaAllExceptionsApi) {

    /** The tags a user picks from when writing feedback from [entrance] (ChargeSource.type). */
    suspend fun feedbackTags(entrance: Int): List<FeedbackTagEntity>? = api.getFeedbackTagList(entrance)

    /** Sends [entity] (entrance, tags, text); the server's answer is its message. */
    suspend fun submitFeedback(entity: FeedbackSaveEntity): String? = api.saveFeedback(entity)

    /** Adds the user's message [text] to the existing feedback [feedbackId]. */
    suspend fun sendFeedbackMessage(feedbackId: Long, text: String): String? =
        api.saveFeedback(FeedbackSaveEntity().apply {
            this.feedbackId = feedbackId
            messageText = text
        })

    /** The help-centre article [articleId] (title and HTML content); null when the server has none. */
    suspend fun helpArticle(articleId: Long): com.pelnetec.talnenia.entity.feedback.HelpArticleEntity? =
        api.getHelpArticle(articleId)

    /** The help-centre articles for [language], group by group, in the server's order. */
    suspend fun helpArticles(language: String): List<com.pelnetec.talnenia.entity.feedback.HelpArticleEntity> =
        api.getHelpFaqList(language).orEmpty().flatMap { it.articleList.orEmpty() }

    /** The user's own feedback threads; a signed-out user gets ApiException2.notLoginError. */
    suspend fun myFeedbackList(): List<com.pelnetec.talnenia.entity.feedback.FeedbackListItemEntity>? {
        api.sdkConfig.requireLogin()
        return userApi.getFeedbackTitleList()
    }

    /** Whether the user's feedback has news (feedbackStatus 1). */
    suspend fun feedbackStatus(): com.pelnetec.talnenia.entity.feedback.FeedbackStatusEntity? = api.getFeedbackStatus()

    /** The messages of the feedback [feedbackId]; a signed-out user gets ApiException2.notLoginError. */
    suspend fun feedbackDetails(feedbackId: Long): List<FeedbackDetailEntity>? {
        api.sdkConfig.requireLogin()
        return api.getFeedbackDetailList(feedbackId)
    }
}
