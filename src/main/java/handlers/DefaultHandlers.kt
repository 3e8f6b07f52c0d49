package handlers

/**
 * The handler a component starts with until the app installs its own: it does nothing. [kind]
 * names the slot (23: DRM licence state updates, 24: DRM licence failures).
 */
class DefaultHandlers(val kind: Int) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) = Unit
}
