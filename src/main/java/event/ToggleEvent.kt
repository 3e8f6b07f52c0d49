package event

/**
 * Posted on the EventBus after a user-data sync (DrmDispatchFunction kind 26), right after
 * [RefreshEvent]; [enabled] is the new state of the toggled feature.
 */
class ToggleEvent(@JvmField val enabled: Boolean)
