/*
 * Gson type token for ErrorBean<Any?>, used when the reply has no data key.
 */
package com.ralterix.lib.api

import com.google.gson.reflect.TypeToken
import com.ralterix.lib.base.BaseData as ErrorBean

internal class PutActionTypeToken3 : TypeToken<ErrorBean<Any?>>()
