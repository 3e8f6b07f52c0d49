// Stands in for the app's account service (the endpoint behind SdkConfig.getBibleEndpoint(), the /v2
// user paths), the account deletion path of the REST API and the auth server's QR login sessions
// (/qr/session/*, at the "auth_server_host" setting's address), served by LocalBackend with its state
// in memory. Requests that the real service wants signed (login,
// verification codes) are not served: the app stops before it sends them.
package backend

import backend.LocalBackend.Companion.fail
import backend.LocalBackend.Companion.file
import backend.LocalBackend.Companion.ok
import backend.LocalBackend.Companion.unauthorized
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class AccountData(private val baseUrl: () -> String) {

    /** [createTime], [lastUpdateTime]: milliseconds (as the app formats them). */
    class Device(val deviceId: String, val deviceName: String, val deviceModel: String, val osName: String, val createTime: Long, var lastUpdateTime: Long)

    /** One user's account: the profile that /v2/user/info answers with, the devices, the avatar. */
    class Profile(val userId: String) {
        @Volatile var nickname: String = userId
        @Volatile var email: String = ""
        @Volatile var mobile: String = ""
        @Volatile var avatar: ByteArray? = null
        @Volatile var avatarVersion: Long = 0
        @Volatile var deleteRequested: Boolean = false
        val devices = CopyOnWriteArrayList<Device>()
    }

    /**
     * A QR login session that a device signed in to [userId] (its session [sourceDeviceSessionId])
     * shows as a code: scanned by a signed-in user, who then confirms it for that account.
     */
    class QrLogin(val code: String, val userId: String, val sourceDeviceSessionId: String) {
        @Volatile var scannedBy: String? = null
        @Volatile var confirmToken: String? = null
        @Volatile var confirmed: Boolean = false
    }

    private val profiles = ConcurrentHashMap<String, Profile>()

    /** Account (email or mobile) -> the verification code sent to it. */
    private val codes = ConcurrentHashMap<String, String>()

    private val qrLogins = ConcurrentHashMap<String, QrLogin>()

    fun profile(userId: String): Profile = profiles.getOrPut(userId) { Profile(userId) }

    /** Records that [userId] logged in on the device [deviceId] (what a login's device check adds). */
    fun addDevice(userId: String, deviceId: String, deviceName: String) {
        val now = System.currentTimeMillis()
        profile(userId).devices.removeIf { it.deviceId == deviceId }
        profile(userId).devices += Device(deviceId, deviceName, deviceName, "Android", now, now)
    }

    /** Sends a verification code to [account] (what the signed code request does) and returns it. */
    fun sendCode(account: String): String = (100_000 + (Math.random() * 900_000).toInt()).toString().also { codes[account] = it }

    /** A new QR login session shown by a device signed in to [userId]: returns its code (the display token). */
    fun newQrLogin(userId: String): String =
        ("qr-" + UUID.randomUUID().toString().replace("-", "")).also { qrLogins[it] = QrLogin(it, userId, UUID.randomUUID().toString()) }

    fun qrLogin(code: String): QrLogin? = qrLogins[code]

    fun handle(request: LocalBackend.Request): LocalBackend.Reply? {
        val path = request.path
        if (request.method == "GET" && path.startsWith("/v2/user/avatar/")) {
            val owner = profiles[path.removePrefix("/v2/user/avatar/").substringBefore('/')]
            return owner?.avatar?.let { file(it, "image/jpeg") } ?: fail(404, "no avatar", status = 404)
        }
        val served = path.startsWith("/v2/user/") || path == "/v1/user/account/delete" || path.startsWith("/qr/session/")
        if (!served) return null
        if (path == "/v2/user/codetoken") return ok(JsonPrimitive(UUID.randomUUID().toString()))
        val userId = request.userId ?: return unauthorized()
        val profile = profile(userId)
        val post = request.method == "POST"
        return when {
            path == "/v2/user/info" -> ok(profileJson(profile))
            post && path == "/v2/user/update" -> update(profile, request)
            post && path == "/v2/user/avatar" -> {
                val image = multipartFile(request, "avatar") ?: return fail(400, "no avatar image")
                profile.avatar = image
                profile.avatarVersion++
                ok(profileJson(profile))
            }
            path == "/v2/user/device/list" -> ok(JsonArray(profile.devices.map { deviceJson(userId, it) }))
            post && path == "/v2/user/device/del" -> {
                val deviceId = field(request, "deviceId") ?: return fail(400, "deviceId missing")
                if (!profile.devices.removeIf { it.deviceId == deviceId }) return fail(404, "device not found")
                ok(JsonPrimitive(profile.devices.size))
            }
            post && path == "/v2/user/device/checkAndAdd" -> {
                val deviceId = field(request, "deviceId") ?: return fail(400, "deviceId missing")
                val known = profile.devices.firstOrNull { it.deviceId == deviceId }
                if (known != null) known.lastUpdateTime = System.currentTimeMillis()
                else if (profile.devices.size >= DEVICE_LIMIT) return ok(JsonPrimitive(profile.devices.size))
                else addDevice(userId, deviceId, "Android")
                ok(JsonPrimitive(0))
            }
            post && path == "/v1/user/account/delete" -> {
                profile.deleteRequested = true
                ok(JsonPrimitive("delete request accepted"))
            }
            // The scan answers with the account that shows the code, and a token to confirm it with.
            post && path == "/qr/session/scan" -> {
                val login = qrLogins[jsonField(request, "displayToken").orEmpty()] ?: return fail(404, "qr code not found")
                if (login.confirmed || (login.scannedBy != null && login.scannedBy != userId)) return fail(409, "qr code already used")
                login.scannedBy = userId
                val token = login.confirmToken ?: UUID.randomUUID().toString().also { login.confirmToken = it }
                ok(buildJsonObject {
                    put("accounts", JsonArray(listOf(buildJsonObject {
                        put("sourceAppId", "talnenia"); put("userId", login.userId); put("sourceDeviceSessionId", login.sourceDeviceSessionId)
                    })))
                    put("confirmToken", token)
                })
            }
            post && path == "/qr/session/confirm" -> {
                val token = jsonField(request, "confirmToken").orEmpty()
                val login = qrLogins.values.firstOrNull { it.confirmToken == token && it.scannedBy == userId }
                    ?: return fail(404, "qr login not found")
                if (jsonField(request, "selectedUserId") != login.userId || jsonField(request, "sourceDeviceSessionId") != login.sourceDeviceSessionId) {
                    return fail(400, "not the account of this qr login")
                }
                if (jsonField(request, "confirmAction") != "confirm") return fail(400, "unknown confirmAction")
                if (login.confirmed) return fail(409, "qr login already confirmed")
                login.confirmed = true
                ok(buildJsonObject { put("confirmResult", "confirmed") })
            }
            else -> null
        }
    }

    /** POST /v2/user/update: the nickname, or an email / mobile with the code that was sent to it. */
    private fun update(profile: Profile, request: LocalBackend.Request): LocalBackend.Reply {
        when (val type = field(request, "updateType")) {
            "nickname" -> profile.nickname = field(request, "nickname")?.takeIf { it.isNotBlank() } ?: return fail(400, "nickname missing")
            "email", "mobile" -> {
                val account = field(request, type)?.takeIf { it.isNotBlank() } ?: return fail(400, "$type missing")
                val code = field(request, "verificationCode")
                if (code.isNullOrEmpty() || codes[account] != code) return fail(INVALID_CODE, "验证码不合规")
                codes.remove(account)
                if (type == "email") profile.email = account else profile.mobile = account
            }
            else -> return fail(400, "unknown updateType: $type")
        }
        return ok(profileJson(profile))
    }

    /** The profile, under the names both of the app's profile types read (UserInfoEntity, UserProfile). */
    private fun profileJson(profile: Profile): JsonObject = buildJsonObject {
        put("userId", profile.userId)
        put("userName", profile.userId)
        put("name", profile.userId)
        put("nickname", profile.nickname)
        put("email", profile.email)
        put("mobile", profile.mobile)
        put("phone", profile.mobile)
        val avatar = if (profile.avatar != null) baseUrl() + "/v2/user/avatar/" + profile.userId + "/" + profile.avatarVersion else ""
        put("avatarPath", avatar)
        put("avatarUrl", avatar)
        put("avatar", avatar)
    }

    private fun deviceJson(userId: String, device: Device): JsonObject = buildJsonObject {
        put("id", device.deviceId.hashCode().toLong())
        put("deviceId", device.deviceId)
        put("deviceName", device.deviceName)
        put("deviceModel", device.deviceModel)
        put("osName", device.osName)
        put("createTime", device.createTime)
        put("lastUpdateTime", device.lastUpdateTime)
        put("status", 1)
        put("userId", userId)
    }

    /** A field from the query, a form body, or a body that is form-encoded without saying so. */
    private fun field(request: LocalBackend.Request, name: String): String? =
        request.param(name) ?: runCatching { LocalBackend.parseForm(request.body)[name] }.getOrNull()

    /** A text field of a JSON body. */
    private fun jsonField(request: LocalBackend.Request, name: String): String? =
        runCatching { (Json.parseToJsonElement(request.body).jsonObject[name] as? JsonPrimitive)?.content }.getOrNull()

    /** The bytes of the multipart part named [name]. */
    private fun multipartFile(request: LocalBackend.Request, name: String): ByteArray? {
        val raw = request.raw
        val text = String(raw, Charsets.ISO_8859_1)
        val boundary = Regex("boundary=\"?([^\";]+)").find(request.contentType)?.groupValues?.get(1) ?: return null
        for (part in text.split("--$boundary")) {
            val split = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: continue
            if (!Regex("name=\"?$name\"?[;\\r\\s]").containsMatchIn(part.substring(0, split) + "\r")) continue
            return part.substring(split + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
        return null
    }

    companion object {
        /** The devices an account may be signed in on at once. */
        const val DEVICE_LIMIT = 3

        /** ErrorCode.InvalidVerificationCode. */
        const val INVALID_CODE = 522
    }
}
