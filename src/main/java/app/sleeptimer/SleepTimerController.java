/*
 * Runs one app-wide sleep timer whose state lives in the static SleepTimerState. Each start() call
 * first cancels and clears any running timer, then checks the requested length against
 * MINUTE_OPTIONS and either leaves the timer off or stores the length and launches a
 * ReaderCountdownTimer.
 */
package app.sleeptimer;

import android.os.CountDownTimer;

import app.reporting.FlagProvider;

import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.collections.ArraysKt;

public final class SleepTimerController {
    public static final SleepTimerController INSTANCE = new SleepTimerController();
    public static final SleepTimerState state = new SleepTimerState();
    public static final CopyOnWriteArraySet<SleepTimerListener> listeners = new CopyOnWriteArraySet<>();

    static {
        state.flags = new FlagProvider(8);
    }

    public static void start(int minutes) {
        SleepTimerState state = SleepTimerController.state;
        CountDownTimer timer = state.timer;
        if (timer != null) {
            timer.cancel();
        }

        // The reset happens before validation, so even a rejected length stops an earlier timer.
        state.timer = null;
        state.selectedMinutes = 0;
        state.remainingMillis = 0L;
        state.active = false;
        // Unsupported lengths turn the timer off
        if (!ArraysKt.contains(SleepTimerState.MINUTE_OPTIONS, minutes)) {
            minutes = 0;
        }
        state.selectedMinutes = minutes;
        // MINUTE_OPTIONS contains 0, so start(0) is the normal way to switch off; negative or
        // unlisted lengths were turned into 0 just above.
        if (minutes <= 0) {
            return;
        }
        // The long literal makes the product long; for example, 90 minutes gives 5,400,000 ms.
        long millis = state.remainingMillis = minutes * 60000L;
        state.active = true;
        // The timer ticks every 1000 ms, and the started timer is stored so the next start() can
        // cancel it.
        state.timer = new ReaderCountdownTimer(millis, 1000L).start();
    }
}
