package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData
import com.google.gson.reflect.TypeToken

/**
 * @Description ：将返回数据转为BaseData的类型
 */
class GetDataType2: TypeToken<BaseData<Any>>()
