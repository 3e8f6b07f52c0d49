/*
 * Acts as one composable lambda with two bodies, chosen by variant, which each constructor fixes.
 * The constructor taking a Modifier2 sets variant 0, whose body lays out a box with constraints
 * filling the maximum size and hosts a ReadiumBoxContent built from the captured reader state. The
 * constructor taking a TtsPlayerUiState sets variant 1, whose body hands the TTS state, the
 * enabled flag and thirteen callbacks to TtsPanelUi.render. The Object fields are shared slots
 * whose type depends on the variant, and invoke casts them back on each call.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.view.ActionMode;

import androidx.compose.foundation.layout.SizeKt;

import androidx.compose.foundation.gestures.Orientation;
import app.coroutine.PublicationSource;
import app.modifier.Modifier2;
import app.text.TapListener;
import app.text.TextContent;
import app.tts2.TtsPanelUi;
import app.tts2.TtsPlayerUiState;
import compose.ComposeStates;
import androidx.compose.runtime.Composer;
import compose.Composer2;
import content.ContentState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import lambdas.ComposableLambdas;
import layout.BoxLayouts;
import layout.LayoutState;
import settings.ReaderSettings;
import androidx.compose.ui.unit.LayoutDirection;

/* One class for two composable lambdas; the captured values depend on the variant. */
public final class ComposeContentBuilder implements Function2 {
    /**
     * 0 selects the reader content body; any other value, set only as 1 here, runs the TTS panel
     * body.
     */
    public final int variant;
    /**
     * Holds the Modifier2 in variant 0 and the TtsPlayerUiState in variant 1.
     */
    public final Object modifier;
    public final boolean enabled;
    /**
     * This slot and those after it hold reader objects in variant 0 but Function0 or Function1
     * callbacks in variant 1, so a value must be read back with the cast of the matching branch.
     */
    public final Object source;
    public final Object layoutState;
    /**
     * Typed slot used by both variants: it is the last argument of ReadiumBoxContent in variant 0
     * and the fifth argument of TtsPanelUi.render in variant 1.
     */
    public final Function1 callback;
    public final Object textContent;
    public final Object orientation;
    public final Object layoutDirection;
    public final Object contentState;
    public final Object authErrorCode;
    public final Object settings;
    public final Object actionModeCallback;
    public final Object tapListener;
    public final Object linkRouter;
    public final Object decorationTapHandler;

    /**
     * Builds variant 1; the callbacks fill the shared slots in parameter order, and callback keeps
     * its own Function1 slot.
     */
    public ComposeContentBuilder(TtsPlayerUiState ttsPlayerUiState, boolean enabled, Function0 function0, Function0 function02, Function1 callback, Function1 function1, Function1 function12, Function0 function03, Function0 function04, Function0 function05, Function0 function06, Function1 function13, Function0 function07, Function0 function08, Function0 function09, int i) {
        this.variant = 1;
        this.modifier = ttsPlayerUiState;
        this.enabled = enabled;
        this.source = function0;
        this.layoutState = function02;
        this.callback = callback;
        this.textContent = function1;
        this.orientation = function12;
        this.layoutDirection = function03;
        this.contentState = function04;
        this.authErrorCode = function05;
        this.settings = function06;
        this.actionModeCallback = function13;
        this.tapListener = function07;
        this.linkRouter = function08;
        this.decorationTapHandler = function09;
    }

    /**
     * obj is the Composer and obj2 is the boxed changed-flags int supplied by Compose.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0: {
                Modifier2 modifier2 = (Modifier2) this.modifier;
                PublicationSource publicationSource = (PublicationSource) this.source;
                LayoutState layoutState = (LayoutState) this.layoutState;
                TextContent textContent = (TextContent) this.textContent;
                Orientation orientation = (Orientation) this.orientation;
                LayoutDirection layoutDirection = (LayoutDirection) this.layoutDirection;
                ContentState contentState = (ContentState) this.contentState;
                AuthErrorCode authErrorCode = (AuthErrorCode) this.authErrorCode;
                ReaderSettings readerSettings = (ReaderSettings) this.settings;
                ActionMode.Callback callback = (ActionMode.Callback) this.actionModeCallback;
                TapListener tapListener = (TapListener) this.tapListener;
                ReaderLinkRouter readerLinkRouter = (ReaderLinkRouter) this.linkRouter;
                DecorationTapHandler2 decorationTapHandler2 = (DecorationTapHandler2) this.decorationTapHandler;
                Composer composer = (Composer) obj;
                int intValue = (Integer) obj2;
                // Only the low two bits decide. For example, intValue 2 gives changed false and
                // forceFlag 0, and 3 gives changed true and forceFlag 1. 6 also gives changed
                // false, because bit 2 is ignored.
                boolean changed = (intValue & 3) != 2;
                int forceFlag = intValue & 1;
                Composer2 composer2 = (Composer2) composer;
                if (composer2.shouldExecute(forceFlag, changed)) {
                    // Chains FillWholeMaxSize onto the captured modifier. It then builds a new
                    // ReadiumBoxContent from the casts above plus enabled and callback, and passes
                    // it through rememberLambda under key -1670773019 as the box content.
                    BoxLayouts.boxWithConstraints(modifier2.then(SizeKt.FillWholeMaxSize), null, true, ComposableLambdas.rememberLambda(-1670773019, new ReadiumBoxContent(publicationSource, layoutState, textContent, orientation, layoutDirection, contentState, this.enabled, authErrorCode, readerSettings, callback, tapListener, readerLinkRouter, decorationTapHandler2, this.callback), composer2), composer2, 3456, 2);
                } else {
                    // When shouldExecute returns false, nothing is laid out on this pass.
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            default: {
                // Variant 1 reads the same slots back as the TTS state and its callbacks, in
                // constructor order.
                TtsPlayerUiState ttsPlayerUiState = (TtsPlayerUiState) this.modifier;
                Function0 async = (Function0) this.source;
                Function0 results = (Function0) this.layoutState;
                Function1 activeThreads = (Function1) this.textContent;
                Function1 submitTask = (Function1) this.orientation;
                Function0 decorationHost = (Function0) this.layoutDirection;
                Function0 isAsyncFacadeExists = (Function0) this.contentState;
                Function0 getAsyncFacade = (Function0) this.authErrorCode;
                Function0 calculateDescriptorSize = (Function0) this.settings;
                Function1 getAsyncChannel = (Function1) this.actionModeCallback;
                Function0 checkDatabasePermissions = (Function0) this.tapListener;
                Function0 pause = (Function0) this.linkRouter;
                Function0 cancel = (Function0) this.decorationTapHandler;
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                int flags = ComposeStates.updateChangedFlags(1);
                // Arguments reach render in the same order the variant-1 constructor took them,
                // with this.callback fifth.
                TtsPanelUi.render(ttsPlayerUiState, this.enabled, async, results, this.callback, activeThreads, submitTask, decorationHost, isAsyncFacadeExists, getAsyncFacade, calculateDescriptorSize, getAsyncChannel, checkDatabasePermissions, pause, cancel, composer2, flags);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Builds variant 0; each reader object goes to the slot that branch reads back, and the final
     * Function1 becomes callback.
     */
    public ComposeContentBuilder(Modifier2 modifier2, PublicationSource publicationSource, LayoutState layoutState, TextContent textContent, Orientation orientation, LayoutDirection layoutDirection, ContentState contentState, boolean enabled, AuthErrorCode authErrorCode, ReaderSettings readerSettings, ActionMode.Callback callback, TapListener tapListener, ReaderLinkRouter readerLinkRouter, DecorationTapHandler2 decorationTapHandler2, Function1 function1) {
        this.variant = 0;
        this.modifier = modifier2;
        this.source = publicationSource;
        this.layoutState = layoutState;
        this.textContent = textContent;
        this.orientation = orientation;
        this.layoutDirection = layoutDirection;
        this.contentState = contentState;
        this.enabled = enabled;
        this.authErrorCode = authErrorCode;
        this.settings = readerSettings;
        this.actionModeCallback = callback;
        this.tapListener = tapListener;
        this.linkRouter = readerLinkRouter;
        this.decorationTapHandler = decorationTapHandler2;
        this.callback = function1;
    }
}
