package app.event

import app.alipay.PurchaseSnapshot

/**
 * Carries the snapshot that PurchaseNotifier posts at most once through EventBus.
 */
class PurchaseEvent(val purchase: PurchaseSnapshot) : Flag(false)
