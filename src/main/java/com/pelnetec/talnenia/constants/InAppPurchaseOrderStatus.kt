package com.pelnetec.talnenia.constants

import kotlinx.serialization.Serializable

/**
 * Status of an in-app-purchase order (UserInAppPurchaseOrder.status); `value` is what
 * TalneNiaApi.updateInAppPurchaseOrder sends as "status". Only InProgress is used by the app.
 */
@Serializable
enum class InAppPurchaseOrderStatus(val value: String) {
    InProgress("0")
}
