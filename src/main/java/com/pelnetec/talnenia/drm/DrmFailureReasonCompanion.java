package com.pelnetec.talnenia.drm;

/** Companion of DrmFailureReason (held as DrmFailureReason.Companion); nothing reads any member of it. */
public final class DrmFailureReasonCompanion {
}
