/*
 * Error categories, each carrying the Int stored as ExceptionDataEntity.errorType.
 */
package com.pelnetec.talnenia.entity

enum class ExceptionType(val value: Int) {

    //异常类型
    DEFAULT(0),
    SDKException(1),
    APIException(2),
    JavaException(3);
}
