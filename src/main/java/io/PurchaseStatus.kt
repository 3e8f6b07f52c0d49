package io

/** A product's purchase state as the store API sends it (ProductDetailEntity.purchased). */
enum class PurchaseStatus(val value: Int) {
    UNDONE(0),
    PURCHASED(1),
}
