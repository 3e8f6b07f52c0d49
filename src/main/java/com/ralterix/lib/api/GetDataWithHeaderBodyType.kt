/*
 * Gson type token capturing Result<Any> for error bodies.
 */
package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData as Result
import com.google.gson.reflect.TypeToken

class GetDataWithHeaderBodyType : TypeToken<Result<Any>>()
