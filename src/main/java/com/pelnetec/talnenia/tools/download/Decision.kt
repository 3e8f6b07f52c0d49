package com.pelnetec.talnenia.tools.download

/** What the download permission store decides for one request on the current network. */
enum class Decision {
    /** The download may start or continue. */
    ALLOW,

    /** The download waits for a better (or a known) network. */
    WAIT,

    /** The user must be asked whether to download on a metered network. */
    PROMPT,
}
