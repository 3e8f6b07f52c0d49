package event

/**
 * Posted on the EventBus after a user-data sync (DrmDispatchFunction kind 26), before
 * [ToggleEvent]: screens that show synced data reload it.
 */
class RefreshEvent
