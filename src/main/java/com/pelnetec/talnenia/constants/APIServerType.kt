/*
 * Enumerates API server kinds by integer code and maps codes back to their constants.
 */
package com.pelnetec.talnenia.constants

enum class APIServerType(var value: Int) {
    BootStrap(1),
    API(2),
    SYNC(3),
    Event(4),
    ;

    companion object {
        /**
         * Any code other than 1 to 3, such as 0 or 99, yields Event.
         */
        fun contentOf(v: Int): APIServerType {
            return when (v) {
                1 -> BootStrap
                2 -> API
                3 -> SYNC
                else -> Event
            }
        }
    }

}
