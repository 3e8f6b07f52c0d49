/*
 * Holds one string key/value parameter with two Long time values, and offers a factory that builds
 * it from four separate arguments.
 */
package com.pelnetec.talnenia.entity.apiServer

data class FlurryParamEntity(
    val paramKey: String,
    val paramValue: String,
    val createTime: Long,
    val lastUpdateTime: Long
) {
    companion object {
        /**
         * Hands each argument unchanged to the constructor by name, with no checks or conversion.
         */
        fun mapper(paramKey: String, paramValue: String, createTime: Long, lastUpdateTime: Long): FlurryParamEntity {
            return FlurryParamEntity(
                paramKey = paramKey,
                paramValue = paramValue,
                createTime = createTime,
                lastUpdateTime = lastUpdateTime
            )
        }
    }
}
