package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.Serializable

/**
 * 支付宝支付信息
 */
@Serializable
class AlipayInfo (
    /** 支付参数 */
    var payInfo: String? = ""
)
