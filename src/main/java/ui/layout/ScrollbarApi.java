/*
 * Exposes a composable helper that remembers a ScrollbarState per key, and a factory for a
 * composed scrollbar modifier. The factory wires the state to the host's transition and a default
 * node kind.
 */
package ui.layout;

import animation.AbstractXMLSignature;
import measure.ModifierSource;
import modifier.ComposedModifiers;
import modifier.EmptyModifier;
import app.modifier.Modifier2;
import runtime.ComposeRuntime;
import runtime.Composer2;

public interface ScrollbarApi extends ModifierSource {
    static ScrollbarState rememberScrollbarState(String key, Composer2 composer) {
        ScrollbarState state;
        // Both groups opened here are closed by the two endGroup calls below, so every path must
        // reach them.
        composer.startGroup(800730162);
        composer.startGroup(-148945892);
        boolean changed = composer.changed(key);
        Object remembered = composer.rememberedValue();
        // A new state is made when the key changed or nothing was remembered yet; otherwise the
        // remembered instance is reused.
        if (changed || remembered == ComposeRuntime.EMPTY) {
            ScrollbarState created = new ScrollbarState(key);
            composer.updateRememberedValue(created);
            state = created;
        } else {
            state = (ScrollbarState) remembered;
        }
        // Runs on every call, so even a reused state has its scrollValue reset to
        // ConflictOwner.INSTANCE.
        state.scrollValue.setValue(ConflictOwner.INSTANCE);
        composer.endGroup(false);
        composer.endGroup(false);
        return state;
    }

    static Modifier2 createScrollbarNode(ScrollbarApi scrollbarApi, ScrollbarState scrollbarState, ActiveDownload activeDownload) {
        ScrollNodeKind scrollNodeKind = ScrollNodeKinds.defaultKind;
        // The api must also be a ScrollHost; anything else fails here with ClassCastException.
        ScrollHost scrollHost = (ScrollHost) scrollbarApi;
        AbstractXMLSignature transition = activeDownload.getTransition();
        WidgetVersionEntity entity = new WidgetVersionEntity(scrollbarState, transition, scrollHost, scrollNodeKind, 1);
        // The entity carries the state, transition, host and default node kind, and is composed
        // onto the empty modifier.
        return ComposedModifiers.composed(EmptyModifier.INSTANCE, entity);
    }
}
