package selection

/** Outcome of a module version choice: the versions seen and the pick (-1 local, 1 remote, 0 none). */
class ModuleSelection {
    @JvmField
    var localVersion: Int = 0

    @JvmField
    var remoteVersion: Int = 0

    @JvmField
    var selection: Int = 0
}
