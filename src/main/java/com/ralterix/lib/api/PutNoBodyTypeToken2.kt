package com.ralterix.lib.api

import com.google.gson.reflect.TypeToken
import f.a.a.b.ErrorBean

/**
 * Keeps the ErrorBean<Any?> type for Gson for non-empty data.
 */
internal class PutNoBodyTypeToken2 : TypeToken<ErrorBean<Any?>>()
