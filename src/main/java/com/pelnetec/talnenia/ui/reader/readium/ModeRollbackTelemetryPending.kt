package com.pelnetec.talnenia.ui.reader.readium

import android.content.Context
import android.content.pm.ResolveInfo

/** Members of ModeRollbackTelemetry that nothing in the app calls (kind 1; the class is private and nothing builds it); moved out unchanged: they need classes that exist nowhere (s0.g_2, f3.s0_2, q0.b_2). */
private class ModeRollbackTelemetryPending {
    /**
     * The arguments are reordered: flag is stored as rolledBack, label as stage and value as
     * startMillis.
     */
    constructor(context: Context, resolveInfo: ResolveInfo, flag: Boolean, label: String, value: Long)
        : this(1, context, resolveInfo, label, value, flag)

    override fun invoke(input: Any?) {
        if (kind == 0) { /* kind 0 stays in ModeRollbackTelemetry */
        } else {
            val context = first as Context
            val resolveInfo = second as ResolveInfo
            val destination = input as s0.g_2
            val range = f3.s0_2(startMillis)
            q0.b_2.b.invoke(context, resolveInfo, rolledBack, stage, range)
            // The destination is closed only after the call returns.
            destination.close()
        }
    }
}
