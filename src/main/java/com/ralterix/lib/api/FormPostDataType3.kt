package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData
import com.google.gson.reflect.TypeToken

/**
 * @ Description ：将整个result字符串转为BaseData
 */
class FormPostDataType3: TypeToken<BaseData<Any>>()
