/*
 * Clickable node whose semantics hold only a checked flag. Every other setting comes from the
 * RecordFactoryC constructor arguments.
 */
package app.ui.nodes;

import app.callbacks2.DrawParams;
import app.callbacks2.RecordFactoryC;

import semantics.ActionDispatcher;
import semantics.RecordFactoryD;
import semantics.ShelfComposables;

import interaction.QueueRecordFactory;

import kotlin.jvm.functions.Function0;

public final class SimpleToggleNode extends RecordFactoryC {
    /**
     * The constructor does not set this flag, so it stays false until assigned, and applySemantics
     * reports the value it holds at that moment.
     */
    public boolean checked;

    @Override
    public final void applySemantics(ActionDispatcher semanticsConfiguration) {
        RecordFactoryD.setChecked(this.checked, semanticsConfiguration);
    }

    public SimpleToggleNode(QueueRecordFactory queueRecordFactory, DrawParams drawParams, boolean active, boolean enabled, String label, ShelfComposables role, Function0 onClick) {
        super(queueRecordFactory, drawParams, active, enabled, label, role, onClick);
    }
}
