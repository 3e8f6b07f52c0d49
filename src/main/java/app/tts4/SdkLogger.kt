package app.tts4

import app.image.SdkConfig
import app.sync3.RequestHeaderFactory
import entity.ErrorType
import logging.LogType

/**
 * The SDK runtime's error log: a fault that the app caught and goes on from is written to the app's
 * log with its HTTP status code (0 when there was no response), its kind and where it was caught,
 * by the SDK configuration's [RequestHeaderFactory.logError].
 */
class SdkLogger(private val config: () -> SdkConfig) {

    fun log(httpStatusCode: Int, type: LogType, t: Throwable, context: String?) =
        RequestHeaderFactory(config()).logError(httpStatusCode, ErrorType.valueOf(type.name), t, context)

    fun logException(context: String?, t: Throwable) = RequestHeaderFactory(config()).logException(context, t)

    fun e(context: String?, t: Throwable) = logException(context, t)
}
