package app.integrity

/**
 * Where the app's start stands. The runtime integrity check records a restriction here (see
 * AppInitAction: a decision that yields a RuntimeRestrictedException goes to the restriction
 * handler); from then on every screen, service and provider that asks [isRestricted] stays shut.
 * A restriction is never lifted for the life of the process. Until one is recorded the app is
 * not restricted.
 */
object AppStartupState {

    @JvmField
    val instance: AppStartupState = this

    /** The state recorded with the restriction, or null while none was recorded. */
    @Volatile
    @JvmField
    var current: Any? = null

    @Volatile
    private var restricted = false

    @Volatile
    private var initialized = false

    /** Records a restriction decided by the integrity check; [state] says what was decided. */
    @JvmStatic
    fun restrict(state: Any?) {
        current = state
        restricted = true
    }

    /** Called once the SDK has been set up for this process. */
    @JvmStatic
    fun markInitialized() {
        initialized = true
    }

    @JvmStatic
    fun isRestricted(): Boolean = restricted

    @JvmStatic
    fun isRuntimeRestricted(): Boolean = restricted

    /** True once start-up has set up the SDK in this process. */
    @JvmStatic
    fun isInitialized(): Boolean = initialized
}
