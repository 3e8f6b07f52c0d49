/*
 * Serializable model of one feedback list row, holding its id, new-message flag, reply count,
 * latest message and two timestamps.
 */
package com.pelnetec.talnenia.entity.feedback

import kotlinx.serialization.Serializable

@Serializable
class FeedbackListItemEntity {
    var feedbackId: Long = 0L//反馈id
    var hasNewMessage: Int = 0//是否有新消息
    var replyCount: Int = 0//客服回复数
    var messageText: String = ""//最新留言信息
    var createTime: Long = 0L//反馈创建时间
    var lastReplyTime: Long = 0L //最新留言信息时间
}
