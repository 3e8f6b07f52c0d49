/*
 * Checkbox node with tri-state support. It writes its ToggleState, a toggle data type, an autofill
 * value and a value handler into the semantics configuration, taking its click behaviour from the
 * RecordFactoryC constructor arguments.
 */
package app.ui.nodes;

import app.callbacks2.DrawParams;
import app.callbacks2.RecordFactoryC;
import app.compat.AndroidUtils;

import semantics.ActionDispatcher;
import semantics.PendingLinkHolder;
import semantics.RecordFactoryD;
import semantics.ShelfComposables;

import state.ToggleState;

import interaction.QueueRecordFactory;

import kotlin.jvm.functions.Function0;

import reflect.PropertyRef;

import autofill.AppDatabaseHolder;
import autofill.DownloadListener;

public final class TriStateCheckboxNode extends RecordFactoryC {
    /**
     * The constructor does not set this field, so it stays null until assigned, and applySemantics
     * passes whatever it holds at that moment.
     */
    public ToggleState state;

    public TriStateCheckboxNode(QueueRecordFactory queueRecordFactory, DrawParams drawParams, boolean active, boolean enabled, String label, ShelfComposables role, Function0 onClick) {
        super(queueRecordFactory, drawParams, active, enabled, label, role, onClick);
    }

    @Override
    public final void applySemantics(ActionDispatcher semanticsConfiguration) {
        RecordFactoryD.setToggleState(semanticsConfiguration, this.state);
        RecordFactoryD.setDataType(semanticsConfiguration, AppDatabaseHolder.toggle);
        // Only On counts as checked for autofill; Off and every other state give false.
        DownloadListener downloadListenerCreateToggleAutofillValue = AndroidUtils.createToggleAutofillValue(this.state == ToggleState.On);
        if (downloadListenerCreateToggleAutofillValue != null) {
            PropertyRef property = RecordFactoryD.delegatedProperties[10];
            semanticsConfiguration.put(PendingLinkHolder.valueKey, downloadListenerCreateToggleAutofillValue);
        }
        // Class id 1 selects a handler branch that maps a requested Boolean back to On or Off, so
        // a value set through it never yields a third state.
        RecordFactoryD.setValueHandler(semanticsConfiguration, new ToggleSemanticsLambda(semanticsConfiguration, 1));
    }
}
