/*
 * Gson type token for ErrorBean<Any?>, used when no data key exists.
 */
package com.ralterix.lib.api

import com.google.gson.reflect.TypeToken
import com.ralterix.lib.base.BaseData as ErrorBean

internal class PutNoBodyTypeToken3 : TypeToken<ErrorBean<Any?>>()
