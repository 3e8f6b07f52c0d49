/*
 * Speech synthesis failure carrying an errno, whether a retry may help, and optionally a character
 * limit and a cause; toString shows errno, retryable, maxCharacters and message but not the cause.
 */
package speech

class SpeechTtsException(val errno: Int, message: String, val retryable: Boolean, val maxCharacters: Int? = null, cause: Exception? = null) : Exception(message, cause) {
    override fun toString(): String {
        val errno = this.errno
        val retryable = this.retryable
        val maxCharacters = this.maxCharacters
        val message = this.message
        return buildString(96) {
            append("SpeechTtsException(errno=")
            append(errno)
            append(", retryable=")
            append(retryable)
            append(", maxCharacters=")
            append(maxCharacters)
            append(", message=")
            append(message)
            append(')')
        }
    }
}
