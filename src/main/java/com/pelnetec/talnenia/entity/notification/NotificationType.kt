package com.pelnetec.talnenia.entity.notification

/**
 * 消息类型
 */
enum class NotificationType(var type: Int){
    //平台信息
    PLATFORM(1),
    //优惠券
    COUPON(2),
    //待办通知
    TODOLIST(3)
}
