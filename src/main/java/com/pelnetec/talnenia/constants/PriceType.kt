/*
 * Pairs each of five price types with a fixed, read-only string value.
 */
package com.pelnetec.talnenia.constants

enum class PriceType(val value: String){
    DEFAULT(""),
    GT("gt"),
    LT("lt"),
    GTE("gte"),
    LTE("lte"),
}
