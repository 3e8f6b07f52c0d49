package events

/** Posted when the "new version available" red dot is to be shown or hidden. */
class UpgradeRedDotChangeEvent
