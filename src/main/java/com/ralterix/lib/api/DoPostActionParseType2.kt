/*
 * Gson type token for a POST reply with non-empty data.
 */
package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData as ResultEntity
import com.google.gson.reflect.TypeToken

internal class DoPostActionParseType2 : TypeToken<ResultEntity<Any>>()
