package app.tts2

/** 整数相加（Int::plus）的函数引用 */
internal val IntPlusReference: (Int, Int) -> Int = Int::plus
