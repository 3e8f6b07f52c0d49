/*
 * Gson type token capturing Result<Any> for replies with filled data.
 */
package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData as Result
import com.google.gson.reflect.TypeToken

class GetDataWithHeaderPayloadType : TypeToken<Result<Any>>()
