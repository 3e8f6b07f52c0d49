package leasing

/**
 * Lease counts per key: how many open leases hold each key. Callers lock [counts] while they read
 * or change it; a key whose count drops to zero is removed.
 */
class LeaseRegistry {
    @JvmField
    val counts: HashMap<Any, Int> = HashMap()
}
