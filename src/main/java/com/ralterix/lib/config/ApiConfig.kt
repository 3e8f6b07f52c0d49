package com.ralterix.lib.config

import com.ralterix.lib.base.BaseData
import com.ralterix.lib.base.ResourceUtil

/**
 * What the request code needs from the app: the server root, the account token and the device
 * description sent with every request, and who handles an answer that asks for a new sign-in.
 * The app sets them; until it does, requests go out without a token.
 */
object ApiConfig {
    /** Root that every api path is resolved against; Retrofit needs it to end with "/". */
    @Volatile
    @JvmStatic
    var baseUrl: String = "http://localhost/"

    @Volatile
    private var token: String? = null

    @Volatile
    private var deviceInformation: String = ""

    /** Called with the api whose answer said the sign-in is no longer good. */
    @Volatile
    @JvmStatic
    var onRelogin: ((String) -> Unit)? = null

    /** Server codes that mean the token is gone: 1000 expired, 1001 not signed in, 401 invalid. */
    private val reloginCodes = setOf(1000, 1001, 401)

    @JvmStatic
    fun getToken(): String = token ?: ""

    @JvmStatic
    fun setToken(value: String?) {
        token = value
    }

    @JvmStatic
    fun getDeviceInformation(): String = deviceInformation

    @JvmStatic
    fun setDeviceInformation(value: String) {
        deviceInformation = value
    }

    @JvmStatic
    fun getString(resId: Int): String = ResourceUtil.getString(resId)

    /**
     * True when [bean] asks for a new sign-in and the app's handler has taken it over, so the
     * error needs no message of its own.
     */
    @JvmStatic
    fun checkRelogin(api: String, bean: BaseData<*>): Boolean {
        if (bean.errno !in reloginCodes) return false
        val handler = onRelogin ?: return false
        handler(api)
        return true
    }
}
