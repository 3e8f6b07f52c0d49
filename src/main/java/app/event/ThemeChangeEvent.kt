package app.event

/**
 * Posted on the event bus when the app theme changes; open BaseActivity screens restart in it.
 * [dayNightChanged] is true when the switch is between light and dark mode: RootActivity screens
 * then restart without animation (otherwise they recreate).
 */
class ThemeChangeEvent @JvmOverloads constructor(val dayNightChanged: Boolean = false)
