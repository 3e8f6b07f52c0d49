package app.httpconfig

/** Connection settings of the HTTPS channel: timeouts in milliseconds and the read buffer size in bytes. */
enum class HttpSetting(private val value: Int) {
    HTTP_CONNECT_TIMEOUT(15_000),
    HTTP_READ_TIMEOUT(15_000),
    READ_BYTE(8_192);

    fun intValue(): Int = value
}
