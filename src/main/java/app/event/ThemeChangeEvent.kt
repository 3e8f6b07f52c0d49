package app.event

/**
 * Posted on the event bus when the app theme changes; open BaseActivity screens restart in it.
 */
class ThemeChangeEvent
