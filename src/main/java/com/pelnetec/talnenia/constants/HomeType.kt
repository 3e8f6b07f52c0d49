/*
 * Home screen kinds by integer code, where only the store home, coded 1, exists.
 */
package com.pelnetec.talnenia.constants

enum class HomeType(val value: Int) {
    StoreHome(1)
}
