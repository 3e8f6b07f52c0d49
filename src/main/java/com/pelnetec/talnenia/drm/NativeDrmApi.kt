package com.pelnetec.talnenia.drm

/** 原生 DRM 接口：释放由原生层分配的句柄。 */
internal interface NativeDrmApi {
    fun closeHandle(handle: Long)
}
