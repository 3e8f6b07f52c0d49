/*
 * Serializable record of one logged error (code, Int type from ExceptionType, message and creation
 * time); the companion mapper builds one from given values.
 */
package com.pelnetec.talnenia.entity

import java.lang.System.currentTimeMillis as getCurrentTimeMillis
import kotlinx.serialization.Serializable

@Serializable
class ExceptionDataEntity {
    var id: Int = 0
    var errorCode: Int = 1
    var errorType: Int = ExceptionType.DEFAULT.value
    var errorMessage: String? = ""
    /**
     * Set to the current epoch millis at construction, then replaced by the passed time when built
     * through mapper.
     */
    var createTime: Long = getCurrentTimeMillis()

    companion object {
        fun mapper(id: Int, errorCode: Int, errorType: Int, message: String?, createTime: Long): ExceptionDataEntity {
            val entity = ExceptionDataEntity()
            entity.id  = id
            entity.errorType = errorType
            entity.errorCode = errorCode
            entity.errorMessage = message
            entity.createTime = createTime
            return entity
        }
    }
}
