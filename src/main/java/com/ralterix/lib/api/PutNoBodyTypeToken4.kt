/*
 * Gson type token for ErrorBean<Any?>, used for a non-empty error body.
 */
package com.ralterix.lib.api

import com.google.gson.reflect.TypeToken
import com.ralterix.lib.base.BaseData as ErrorBean

internal class PutNoBodyTypeToken4 : TypeToken<ErrorBean<Any?>>()
