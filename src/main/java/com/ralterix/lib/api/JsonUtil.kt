package com.ralterix.lib.api

import com.google.gson.Gson

/** The Gson instance that reads the server's responses and writes request bodies as JSON. */
object JsonUtil {
    @JvmField
    val gson: Gson = Gson()

    /** [obj] as a JSON string. */
    @JvmStatic
    fun objectToJson(obj: Any?): String = gson.toJson(obj)
}
