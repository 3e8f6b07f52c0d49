package app.sync

import android.os.SystemClock

// ─────────────────── 时钟 ───────────────────
/** 单调时钟。 */
val ElapsedRealtimeClock = SystemClock::elapsedRealtime
