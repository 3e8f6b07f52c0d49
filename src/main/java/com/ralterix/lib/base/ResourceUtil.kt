package com.ralterix.lib.base

import android.content.Context
import com.ralterix.lib.config.ApiConfig

/**
 * The application context of the request code and the strings read through it. The app calls
 * [init] once at start, before the first request.
 */
object ResourceUtil {
    @Volatile
    private var appContext: Context? = null

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    @JvmStatic
    fun getContext(): Context = appContext ?: error("ResourceUtil.init has not been called")

    @JvmStatic
    fun getString(resId: Int): String = getContext().getString(resId)

    /** True when the error of [api] is taken care of elsewhere (a new sign-in) and is not shown. */
    @JvmStatic
    fun isSkipError(api: String, bean: BaseData<*>): Boolean = ApiConfig.checkRelogin(api, bean)
}
