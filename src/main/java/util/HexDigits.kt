package util

/** The sixteen lowercase hex digits, indexed by nibble value. */
object HexDigits {
    val chars: CharArray = "0123456789abcdef".toCharArray()
}
