/*
 * Mutable serializable record for one store promotion on a single product: its titles, start and
 * end timestamps, discount and prices, and a hidden flag.
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so fields missing from decoded input stay 0 or empty, and
 * discountType stays 1.
 */
@Serializable
class ActivityEntity {

    /** 活动编号 */
    var activityId: Long = 0

    /** 活动名称 */
    var activityTitle: String = ""

    /** 活动副标题 */
    var activitySubTitle: String = ""

    /** 活动内书籍id */
    var productId: Long = 0

    /** 活动开始时间(时间戳) */
    var startTime: Long = 0

    /** 活动结束时间(时间戳) */
    var endTime: Long = 0

    /** 书籍折扣 */
    var discount: Float = 0f

    /** 活动价格 */
    var amount: Float = 0f

    /** 活动人民币价格 */
    var amountCNY: Float = 0f

    /** 活动折扣类型 */
    var discountType: Int = 1

    /** 活动折扣数字 */
    var discountValue: Float = 0f

    /** 是否隐藏 */
    var hidden: Int = 0

}
