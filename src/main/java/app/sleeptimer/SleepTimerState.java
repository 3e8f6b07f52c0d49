/*
 * Mutable holder for the running CountDownTimer and its chosen length, remaining time and active
 * flag; SleepTimerController shares one static instance.
 */
package app.sleeptimer;

import android.os.CountDownTimer;

import app.reporting.FlagProvider;

public final class SleepTimerState {
    // Selectable timer lengths in minutes
    public static final int[] MINUTE_OPTIONS = new int[]{0, 15, 30, 60, 90};
    public FlagProvider flags;
    public CountDownTimer timer;
    public int selectedMinutes;
    /**
     * Stored in milliseconds; start() sets it to selectedMinutes × 60000.
     */
    public long remainingMillis;
    public boolean active;
}
