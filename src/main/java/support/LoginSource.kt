package support

/** Where a login attempt started; the QR screen starts its attempts from a camera scan. */
enum class LoginSource {
    SCAN,
}
