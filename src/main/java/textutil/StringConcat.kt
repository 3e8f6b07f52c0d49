package textutil

object StringConcat {
    /**
     * Starts a message of the form prefix, subject, infix, amount, suffix: the subject ([subject])
     * comes before the amount ([amount]) although the amount is passed first.
     */
    @JvmStatic
    fun newBuilder(prefix: String, amount: Any?, subject: Any?, infix: String, suffix: String): StringBuilder =
        StringBuilder(prefix).append(subject).append(infix).append(amount).append(suffix)
}
