package com.ralterix.lib.api

import com.ralterix.lib.base.ResourceUtil

/** The string resource with this id. */
fun Int.r2String(): String = ResourceUtil.getString(this)
