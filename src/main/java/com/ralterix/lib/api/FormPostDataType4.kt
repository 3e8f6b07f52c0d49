package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData
import com.google.gson.reflect.TypeToken

/**
 * @Description ：请求失败时解析错误返回内容
 */
class FormPostDataType4: TypeToken<BaseData<Any>>()
