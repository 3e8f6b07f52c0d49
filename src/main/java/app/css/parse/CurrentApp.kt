package app.css.parse

import com.pelnetec.talnenia.base.APP

// 全局APP实例
var currentApp: APP? = null
