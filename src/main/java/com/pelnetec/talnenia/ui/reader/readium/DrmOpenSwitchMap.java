/*
 * Maps each DrmOpenDecision ordinal to a case number: OPEN_PLAIN is 1, DECRYPT_FEED is 2, and the
 * three failure decisions are 3 to 5. This lets a switch branch on them, and any decision not
 * listed stays 0.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import drm.DrmOpenDecision;

public abstract class DrmOpenSwitchMap {
    public static final int[] $SwitchMap$drm$DrmOpenDecision;

    static {
        int[] iArr = new int[DrmOpenDecision.values().length];
        // Each store is guarded on its own, so a missing constant only leaves its own slot at 0.
        try {
            iArr[DrmOpenDecision.OPEN_PLAIN.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[DrmOpenDecision.DECRYPT_FEED.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[DrmOpenDecision.FAIL_MISSING_DRM_SESSION.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[DrmOpenDecision.FAIL_INVALID_CONTAINER.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[DrmOpenDecision.FAIL_NEED_UPGRADE.ordinal()] = 5;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$drm$DrmOpenDecision = iArr;
    }
}
