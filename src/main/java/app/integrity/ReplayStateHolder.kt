/*
 * Holds the current replay state, visible across threads, and answers whether a move to a new
 * state is allowed; CLOSED accepts no further transition.
 */
package app.integrity

import io.sentry.android.replay.ReplayState

internal class ReplayStateHolder {
  @Volatile var state: ReplayState? = null

  fun canTransitionTo(newState: ReplayState): Boolean =
    when (state!!) {
      ReplayState.INITIAL -> newState == ReplayState.STARTED || newState == ReplayState.CLOSED
      ReplayState.STARTED -> newState == ReplayState.PAUSED || newState == ReplayState.STOPPED || newState == ReplayState.CLOSED
      ReplayState.RESUMED -> newState == ReplayState.PAUSED || newState == ReplayState.STOPPED || newState == ReplayState.CLOSED
      ReplayState.PAUSED -> newState == ReplayState.RESUMED || newState == ReplayState.STOPPED || newState == ReplayState.CLOSED
      ReplayState.STOPPED -> newState == ReplayState.STARTED || newState == ReplayState.CLOSED
      ReplayState.CLOSED -> false
    }
}
