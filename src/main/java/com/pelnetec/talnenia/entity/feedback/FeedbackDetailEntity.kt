/*
 * Serializable record of one message in a feedback conversation, tied to its parent feedback
 * through feedbackId.
 */
package com.pelnetec.talnenia.entity.feedback

import kotlinx.serialization.Serializable

@Serializable
class FeedbackDetailEntity {
    var id: Long = 0L
    //对应反馈的id
    var feedbackId: Long = 0L
    //消息类型，默认为1
    var messageType: Int = 1
    //对话消息内容
    var messageText: String = ""
    //消息时间戳
    var createTime: Long = 0L
}
