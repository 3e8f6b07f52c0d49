/*
 * Builds the HTTP headers sent with API requests and writes error reports to EventLogger, both
 * driven by one SdkConfig. buildHeaders calls getClientId, which picks an id by platform, and
 * buildDeviceInfo, which reads platform, model, vendor, OS version and app version from appInfo;
 * it then serializes the device info to JSON with ApiHolder.json. logException and logError add
 * user, market and an MD5 fingerprint of the device description to each report. The static
 * logKmmException logs only what the exception itself carries.
 */
package app.sync3

import android.content.Context
import android.provider.Settings
import app.constants.Platform
import app.core3.BookStoreHelper
import entity.ErrorType
import entity.KmmException
import app.cysatia.NetworkLogHelper
import app.logging.EventLogger
import app.network2.AuthDeviceInfo
import app.image.SdkConfig
import app.api.ApiHolder
import util.HexDigits
import java.security.MessageDigest

class RequestHeaderFactory(
    val sdkConfig: SdkConfig
) {

    fun buildHeaders(
        accessToken: String,
        clientInstanceId: String?,
        requestTraceId: String?,
        clientIpAddress: String,
    ): LinkedHashMap<String, String?> {
        val deviceInfo = buildDeviceInfo(clientInstanceId)
        val clientId = getClientId()
        val appId = sdkConfig.environment.getAppId()
        val deviceInfoJson = ApiHolder.json.encodeToString(
            AuthDeviceInfo.serializer(),
            deviceInfo
        )
        // The map keeps insertion order, and the same requestTraceId goes into both the RequestId
        // and the TraceId header; a null id stays as a null value rather than being left out.
        return linkedMapOf(
            "X-WS-ClientId" to clientId,
            "X-WS-AppId" to appId,
            "X-WS-RequestId" to requestTraceId,
            "X-WS-TraceId" to requestTraceId,
            "X-WS-DeviceInfo" to deviceInfoJson,
        ).apply {
            // The token is trimmed first, so a blank token adds no Authorization header, while "
            // abc " becomes "Bearer abc".
            accessToken.trim().takeIf { it.isNotEmpty() }?.let { put("Authorization", "Bearer $it") }
            if (clientIpAddress.isNotEmpty()) {
                put("X-Forwarded-For", clientIpAddress)
            }
        }
    }

    fun buildDeviceInfo(instanceId: String?): AuthDeviceInfo {
        val appInfo = sdkConfig.appInfo
        // Each cast on appInfo fields throws ClassCastException if the field holds another type,
        // so appInfo must be filled with these exact types.
        val model = appInfo.extra as String
        // Only iOS models containing "ipad" in any letter case count as iPad; for example
        // "iPad13,1" gives family "pad" and OS "ipados", and every Android device gives "mobile".
        val isIpad = appInfo.store == Platform.IOS && model.contains("ipad", ignoreCase = true)
        val deviceType = if (isIpad) "pad" else "mobile"
        val osName = when (appInfo.store as Platform) {
            Platform.Android -> "android"
            Platform.IOS -> if (isIpad) "ipados" else "ios"
        }
        val context = appInfo.source as Context
        // A missing content resolver or an unset ANDROID_ID both end up as an empty vendorId.
        val androidId = context.contentResolver?.let {
            Settings.Secure.getString(it, Settings.Secure.ANDROID_ID)
        }.orEmpty()
        val deviceId = androidId
        val vendor = appInfo.holder as String
        val product = appInfo.tag as String
        // getPackageInfo throws NameNotFoundException if the package is not installed; a null
        // versionName becomes an empty string.
        val appVersion = context.packageManager
            .getPackageInfo(context.packageName, 0)
            .versionName
            .orEmpty()
        val deviceIdType = when (appInfo.store as Platform) {
            // On Android the id type sent is the name of the ANDROID_ID setting, which matches
            // where vendorId was read from.
            Platform.Android -> Settings.Secure.ANDROID_ID
            Platform.IOS -> "idfv"
        }
        return AuthDeviceInfo(
            deviceFamily = deviceType,
            deviceOSType = osName,
            deviceName = vendor,
            deviceModel = model,
            deviceOSVersion = product,
            instanceId = instanceId.orEmpty(),
            appVersion = appVersion,
            vendorId = deviceId,
            vendorIdType = deviceIdType
        )
    }

    fun getClientId(): String =
        when (sdkConfig.appInfo.store as Platform) {
            Platform.Android -> sdkConfig.environment.getClientIdAndroid()
            Platform.IOS -> sdkConfig.environment.getClientIdIos()
        }

    fun logError(httpStatusCode: Int, type: ErrorType, t: Throwable, message: String?) {
        val user = sdkConfig.userSettings
        val acount = user.displayName()
        val devId = user.second as BookStoreHelper
        // The device string joins the fixed "android" prefix, tag, version code, holder, extra and
        // device id with slashes; only its MD5 fingerprint is logged.
        val deviceInformation = "android/" + devId.tag as String + "/" + devId.getVersionCode() + "/" + devId.holder as String + "/" + (devId.extra as String) + "/" + user.deviceId()
        val language = sdkConfig.market.value
        val action = "|context:$message\n" +
            "|userId: $acount\n" +
            "|deviceFingerprint: ${deviceInformation.fingerprint()}\n" +
            "|currentDevotionalLanguage: $language\n" +
            "|msg: ${NetworkLogHelper.redactJsonInput(t.stackTraceToString())}"
        EventLogger.log("reportKMMException code=$httpStatusCode type=${type.value}\n$action", "LoggerBl")
    }

    fun logException(context: String?, t: Throwable) {
        // Code 0 is used because there is no HTTP status here.
        logError(0, ErrorType.DEFAULT, t, context)
    }

    /** Hex-encoded MD5 of this text, or "empty" when it is blank. */
    private fun String.fingerprint(): String {
        if (isBlank()) {
            return "empty"
        }
        val hasher = MessageDigest.getInstance("MD5")
        val bytes = toByteArray(Charsets.UTF_8)
        hasher.update(bytes)
        val digest = hasher.digest()
        // MD5 always yields 16 bytes, so 32 chars are written: the high nibble first, then the low
        // one. Masking with 0xf stops sign extension, so a byte of -1 gives index 15 for both
        // chars.
        val chars = CharArray(32)
        var index = 0
        for (i in 0 until 16) {
            val value = digest[i].toInt()
            chars[index++] = HexDigits.chars[value shr 4 and 0xf]
            chars[index++] = HexDigits.chars[value and 0xf]
        }
        return String(chars)
    }

    companion object {
        @JvmStatic
        fun logKmmException(e: KmmException) {
            // Unlike logError, no user, market or device fingerprint lines are added.
            EventLogger.log("reportKMMException code=${e.code} type=${e.kind}\n${e.detail}", "LoggerBl")
        }
    }
}
