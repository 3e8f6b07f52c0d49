/*
 * Sort orders as string tokens, mostly a field plus a direction, such as price_asc.
 */
package com.pelnetec.talnenia.constants

enum class OrderField(val value: String) {
    CreateTime_DESC("createTime_desc"),
    SaleCount_DESC("saleCount_desc"),
    Discount_ASC("discount_asc"),
    Random("random"),
    Price_ASC("price_asc")
}
