package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData
import com.google.gson.reflect.TypeToken

/**
 * @Description ：data为空数组或空对象时使用
 */
class DeleteDataType1: TypeToken<BaseData<Any>>()
