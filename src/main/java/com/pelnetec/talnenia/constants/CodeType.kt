/*
 * Maps two code types to the fixed integer values 1 and 2, held in a mutable property.
 */
package com.pelnetec.talnenia.constants

enum class CodeType(var value: Int) {
    //注册
    REGISTER0(1),
    //重置密码
    RESET(2)
}
