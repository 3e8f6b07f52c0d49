/*
 * Builds a delegate from Kotlin class metadata by parsing the value from UiUtils.requireData1 with
 * metadata.d2() through ev.h_2.f. It then passes the parsed pair to x8.h_2.F, along with a flag
 * that is true when the metadata version is older than 1.4.0.
 */
package app.config2;

import app.ui2.UiUtils;

import av.k_2;

import kotlin.Metadata;

import ku.q0_2;

import kotlin.Pair;

public final class LegacyVersionConfig extends io.sentry.config.ValueBase {
    public final q0_2 delegate;

    public LegacyVersionConfig(Metadata metadata) {
        Pair parsed = ev.h_2.f(UiUtils.requireData1(metadata), metadata.d2());
        ev.f_2 info = (ev.f_2) parsed.getFirst();
        // The flag compares the whole mv() version: 1.3.9 gives true and 1.4.0 gives false.
        this.delegate = x8.h_2.F((k_2) parsed.getSecond(), info, new SemanticVersion(metadata.mv()).compareTo(new SemanticVersion(1, 4, 0)) < 0, 4);
        new SemanticVersion(metadata.mv());
        metadata.xi();
    }
}
