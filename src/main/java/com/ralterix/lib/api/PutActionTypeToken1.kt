/*
 * Gson type token for ErrorBean<Any?>, used when data is "[]" or "{}".
 */
package com.ralterix.lib.api

import com.google.gson.reflect.TypeToken
import com.ralterix.lib.base.BaseData as ErrorBean

internal class PutActionTypeToken1 : TypeToken<ErrorBean<Any?>>()
