package com.pelnetec.talnenia.entity.user

import com.pelnetec.talnenia.constants.InAppPurchaseOrderStatus
import kotlinx.serialization.Serializable

/**
 * In-app-purchase(iap) order
 *
 * @property inAppTransactionId[String] transaction id
 * @property appleTransactionId[String] transaction id from Apple
 * @property inAppProductId[String] iap product id
 * @property productPrice[String] iap product price
 * @property createTime[Long] iap create timestamp
 * @property receipt[String] iap receipt
 * @property status[InAppPurchaseOrderStatus] iap order status
 * */

@Serializable
class UserInAppPurchaseOrder {
    /**
     * Non-nullable: an explicit JSON null here fails decoding, while an omitted field becomes
     * empty.
     */
    var inAppTransactionId: String = ""
    var appleTransactionId: String = ""
    var inAppProductId: String = ""
    var productPrice: String = ""
    var createTime: Long = 0
    var receipt: String = ""
    /**
     * A newly built order, or JSON lacking status, starts as InProgress.
     */
    var status: InAppPurchaseOrderStatus = InAppPurchaseOrderStatus.InProgress
}
