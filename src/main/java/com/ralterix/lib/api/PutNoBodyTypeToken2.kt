/*
 * Gson type token for ErrorBean<Any?>, used when data has content.
 */
package com.ralterix.lib.api

import com.google.gson.reflect.TypeToken
import com.ralterix.lib.base.BaseData as ErrorBean

internal class PutNoBodyTypeToken2 : TypeToken<ErrorBean<Any?>>()
