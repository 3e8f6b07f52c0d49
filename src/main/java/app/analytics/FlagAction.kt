/*
 * Writes one flag-derived entry into an event property map, or for kind 9 trims a line, choosing
 * the branch by kind; map kinds return Unit.
 */
package app.analytics

/** Shared function body; [kind] selects which of the actions runs. */
class FlagAction(
    val kind: Int,
    val flag: Boolean,
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        // Kinds 3 to 5 and any other unlisted value throw IllegalArgumentException, while kinds 7
        // and 8 write the same e_outcome entry.
        when (kind) {
            0 -> {
                val map = p1 as MutableMap<String, Any?>
                map["e_orientation"] = if (flag) "landscape" else "portrait"
            }
            1 -> {
                val map = p1 as MutableMap<String, Any?>
                map["b_zoomed_in"] = flag
            }
            2 -> {
                val map = p1 as MutableMap<String, Any?>
                map["b_unpaid_order"] = flag
            }
            6 -> {
                val map = p1 as MutableMap<String, Any?>
                map["b_accepted"] = flag
            }
            7 -> {
                val map = p1 as MutableMap<String, Any?>
                map["e_outcome"] = if (flag) "success" else "io_failed"
            }
            8 -> {
                val map = p1 as MutableMap<String, Any?>
                map["e_outcome"] = if (flag) "success" else "io_failed"
            }
            9 -> {
                // A line with eight or more leading spaces loses exactly eight, e.g. ten spaces
                // then x becomes two spaces then x; with flag false the line comes back unchanged.
                val line = p1 as String
                // strips an eight-space indent when the flag is set
                return if (flag && line.startsWith("        ", false)) line.drop(8) else line
            }
            else -> throw IllegalArgumentException("FlagAction kind $kind")
        }
        return Unit
    }
}
