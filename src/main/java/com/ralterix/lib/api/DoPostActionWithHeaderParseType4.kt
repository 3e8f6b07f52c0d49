/*
 * Gson type token for parsing a header POST error body.
 */
package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData as ResultEntity
import com.google.gson.reflect.TypeToken

internal class DoPostActionWithHeaderParseType4 : TypeToken<ResultEntity<Any>>()
