/*
 * Builds a delegate from Kotlin class metadata by parsing the value from UiUtils.requireData1
 * together with metadata.d2() through ev.h_2.i. It then passes the parsed pair to x8.h_2.I, along
 * with a flag that is true when the metadata version sorts below 1.4.0.
 */
package app.config2;

import app.ui2.UiUtils;

import av.f0_2;

import kotlin.Metadata;

import ku.a1_2;

import kotlin.Pair;

public final class CurrentVersionConfig extends io.sentry.config.ValueBase {
    public final a1_2 delegate;

    public CurrentVersionConfig(Metadata metadata) {
        Pair parsed = ev.h_2.i(UiUtils.requireData1(metadata), metadata.d2());
        ev.f_2 info = (ev.f_2) parsed.getFirst();
        // Example: mv() of 1.3.x compares below 1.4.0 and gives true, while 1.4.0 or later gives
        // false.
        this.delegate = x8.h_2.I((f0_2) parsed.getSecond(), info, new SemanticVersion(metadata.mv()).compareTo(new SemanticVersion(1, 4, 0)) < 0, 4);
        new SemanticVersion(metadata.mv());
        metadata.xi();
    }
}
