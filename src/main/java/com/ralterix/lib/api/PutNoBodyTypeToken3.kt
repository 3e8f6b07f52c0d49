package com.ralterix.lib.api

import com.google.gson.reflect.TypeToken
import f.a.a.b.ErrorBean

/**
 * Keeps the ErrorBean<Any?> type for Gson without a data field.
 */
internal class PutNoBodyTypeToken3 : TypeToken<ErrorBean<Any?>>()
