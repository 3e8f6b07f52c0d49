/*
 * Gson type token capturing Result<Any> for replies without a data key.
 */
package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData as Result
import com.google.gson.reflect.TypeToken

class GetDataRootType : TypeToken<Result<Any>>()
