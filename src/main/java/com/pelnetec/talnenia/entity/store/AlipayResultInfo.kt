package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 支付宝支付结果
 */
@Serializable
class AlipayResultInfo(
    /** 支付结果 */
    var result: AlipayInfo? = AlipayInfo(),

    /** 返回码 */
    @SerialName("ret_code")
    var retCode: Long = 0,

    /** 返回消息 */
    @SerialName("ret_msg")
    var retMsg: String? = ""
)
