package com.pelnetec.talnenia.ui.store

import app.alipay.PurchaseSnapshot
import app.vault.UserScope

/**
 * One product-detail load of [BookDetailActivity]: the user it loads for and the purchase
 * snapshot that asked for it (null for a plain load). A result is applied only while the
 * request is still valid.
 */
class BookDetailLoadRequest {
    var owner: UserScope? = null
    var snapshot: PurchaseSnapshot? = null

    /** True while the owner is still the signed-in user and the snapshot, if any, is current. */
    fun isValid(): Boolean {
        val user = owner ?: return false
        val current = snapshot
        return user.isCurrent() && (current == null || current.isCurrent)
    }
}
