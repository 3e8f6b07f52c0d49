package sso

/** How many password logins this process has started; read and written under [lock]. */
object LoginCounter {
    @JvmField
    val lock = Any()

    @JvmField
    var count = 0L
}
