/*
 * Gson type token capturing the generic type Result<Any> at runtime.
 */
package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData as Result
import com.google.gson.reflect.TypeToken

class PostActionPayloadType : TypeToken<Result<Any>>()
