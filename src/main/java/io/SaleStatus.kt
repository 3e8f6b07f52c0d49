package io

/** A product's sale state as the store API sends it (ProductDetailEntity.status). */
enum class SaleStatus(val value: Int) {
    /** On sale. */
    Normal(1),

    /** Taken off the shelves: the detail page shows "no detail page". */
    UnGrounding(2),
}
