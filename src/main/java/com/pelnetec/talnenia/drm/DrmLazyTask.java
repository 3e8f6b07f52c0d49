/*
 * Deferred work wrapped as a Function0: caseIndex picks one of three branches, and three untyped
 * slots change meaning by branch. Branch 0 closes the plaintext scope for a resource and reports a
 * revocation outcome. Branch 1 builds a message for a string that could not be read as a
 * registered type. Any other index builds a chapter handoff snapshot from playback state. Nothing
 * runs until invoke() is called.
 */
package com.pelnetec.talnenia.drm;

import com.pelnetec.talnenia.ui.reader.readium.ReaderCallbackDispatcher;

import app.analytics.ChapterHandoffSnapshot;
import json.TypeEntry;
import json.TypeRegistry;
import json.ValueReader;
import app.parcel.TextBuilder;
import drm.UserResourceRef;
import tts.DispatchOutcome;
import tts.PlaybackListener;
import tts.TtsPlaybackController;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DrmLazyTask implements Function0 {

    private final int caseIndex;
    /**
     * Holds a status code in branch 0, a registry index in branch 1, and the first snapshot value
     * in the other branches.
     */
    private final int code;
    private final Object primary;
    private final Object secondary;
    private final Object extra;

    public DrmLazyTask(int code, int caseIndex, Object primary, Object secondary, Object extra) {
        this.caseIndex = caseIndex;
        this.code = code;
        this.primary = primary;
        this.secondary = secondary;
        this.extra = extra;
    }

    @Override
    public Object invoke() {
        switch (caseIndex) {
            case 0: {
                // The casts assume the constructor put these exact types in these slots. A
                // mismatch throws ClassCastException when invoke runs, not when the object is
                // built.
                UserResourceRef ref = (UserResourceRef) primary;
                ReaderCallbackDispatcher outcomeCallback = (ReaderCallbackDispatcher) secondary;
                ReaderCallbackDispatcher messageProvider = (ReaderCallbackDispatcher) extra;

                // Code 1707 maps to ARTIFACT_RETIRED, any other code to LICENSE_REVOKED
                DiagnosticReason reason =
                        code == 1707 ? DiagnosticReason.ARTIFACT_RETIRED
                                : DiagnosticReason.LICENSE_REVOKED;

                // Close the matching plaintext scope
                DrmResourceRegistry.INSTANCE.closeMatching(
                        new DrmPlaintextScope(
                                ref.userId,
                                ref.resourceId,
                                ref.kind,
                                ref.artifactId,
                                ref.version,
                                null
                        ),
                        reason
                );

                // Report the outcome with the message built for this resource
                outcomeCallback.invoke(
                        new DrmRevocationOutcome(
                                ref,
                                code,
                                reason,
                                (String) messageProvider.invoke(ref)
                        )
                );

                return Unit.INSTANCE;
            }

            case 1: {
                String raw = (String) primary;
                TypeRegistry registry = (TypeRegistry) secondary;
                ValueReader reader = (ValueReader) extra;
                // Example: raw "abc" with code 2 gives "Can not interpret the string 'abc' as "
                // followed by the name of registry entry 2, ": " and the reader's description. A
                // code with no entry makes the lookup fail.
                return TextBuilder.startWith("Can not interpret the string '", raw, "' as ")
                        .append(((TypeEntry) registry.entries.get(code)).name)
                        .append(": ").append(reader.describe()).toString();
            }

            default: {
                DispatchOutcome outcome = (DispatchOutcome) primary;
                TtsPlaybackController controller = (TtsPlaybackController) secondary;
                PlaybackListener listener = (PlaybackListener) extra;
                // Only whether a listener and a pending item exist is recorded, as two booleans.
                return new ChapterHandoffSnapshot(code, outcome, controller.current.value, controller.progress, listener != null, controller.pending != null);
            }
        }
    }

    /**
     * Shortcut for branch 1 that fixes caseIndex to 1. Its parameter order differs from the
     * general constructor.
     */
    public DrmLazyTask(String raw, TypeRegistry registry, int code, ValueReader reader) {
        this.caseIndex = 1;
        this.primary = raw;
        this.secondary = registry;
        this.code = code;
        this.extra = reader;
    }
}
