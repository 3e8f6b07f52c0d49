package sync

/**
 * The trial file choice of the user database (UserDbHelper): a trial is opened from the highest
 * basic file-format version (at most 1), else from a special trial version, else from the lowest
 * newer version as a fallback. [specialTrials] lists the file-format versions that are special
 * trial builds; this build knows of none.
 */
object TrialTargets {
    @JvmField
    val specialTrials: Set<Int> = emptySet()
}
