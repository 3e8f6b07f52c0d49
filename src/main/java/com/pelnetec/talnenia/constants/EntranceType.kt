/*
 * Entry sources coded 1 to 3, with no lookup from code back to constant.
 */
package com.pelnetec.talnenia.constants

enum class EntranceType(val type: Int) {
    FROM_USER(1),
    FROM_PAYMENT(2),
    FROM_CORRECTION(3);
}
