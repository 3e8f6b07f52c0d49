package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData
import com.google.gson.reflect.TypeToken

/**
 * @Description ：data不为空数组或空对象时使用
 */
class FormPostDataType2: TypeToken<BaseData<Any>>()
