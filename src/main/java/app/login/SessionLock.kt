package app.login

/**
 * Generation counter of the SSO login attempts. Starting an attempt increments [timestamp] under
 * [lock]; an attempt still running acts only while [timestamp] equals the generation it started
 * with, so a newer attempt makes every older one stop.
 */
object SessionLock {
    @JvmField
    val lock = Any()

    @JvmField
    var timestamp: Long = 0L
}
