package com.microsoft.clarity.kb

import com.pelnetec.talnenia.R

/** String ids under the names the compiled code reads: the update download's two messages (strings_upgrade.xml). */
object StringIds {
    @JvmField
    val p2 = R.string.p2

    @JvmField
    val o2 = R.string.o2
}
