package analytics

/** The auth entry screens whose shown third-party options are reported once; [value] is the logged name. */
enum class InsertParams(val value: String) {
    REGISTER_ENTRY("register_entry"),
}
