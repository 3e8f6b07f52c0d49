/*
 * Holds one purchased-resource record decoded by kotlinx.serialization, pairing order fields with
 * the resource's full detail.
 */
package com.pelnetec.talnenia.network

import kotlinx.serialization.Serializable

@Serializable
class SyncPurchasedResponse {
    var resourceId = ""

    var orderId: Long = 0

    var orderDate: Long = 0

    /**
     * 购买同步标记
     */
    var purchasedSyncKey: Long = 0

    var resourceDetail = SyncResourceDetailResponse()
}
