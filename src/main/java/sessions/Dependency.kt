/*
 * Pairs a mutex of type AudioResult with an optional subscriber that can be replaced later and
 * starts as null.
 */
package sessions

import cx.AudioResult
import wg.WidgetVersionEntity

data class Dependency(val mutex: AudioResult, var subscriber: WidgetVersionEntity? = null)
