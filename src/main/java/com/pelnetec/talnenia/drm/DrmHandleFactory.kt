package com.pelnetec.talnenia.drm

/** 由句柄值与原生接口构造 [NativeDrmHandle]。 */
internal val nativeDrmHandleFactory: (Long, NativeDrmApi) -> NativeDrmHandle = ::NativeDrmHandle
