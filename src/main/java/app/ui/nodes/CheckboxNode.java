/*
 * Checkbox node with two states. It keeps the checked flag and the change callback, hands a click
 * callback built from them to its RecordFactoryC superclass, and writes a toggle state, a toggle
 * data type, an autofill value and a value handler into the semantics configuration.
 */
package app.ui.nodes;

import app.callbacks2.RecordFactoryC;
import app.compat.AndroidUtils;
import app.effects.LambdaWrapper;

import app.ui.ValueToggleCallback;

import semantics.ActionDispatcher;
import semantics.PendingLinkHolder;
import semantics.RecordFactoryD;
import semantics.ShelfComposables;

import state.ToggleState;

import kotlin.jvm.functions.Function1;

import reflect.PropertyRef;

import autofill.AppDatabaseHolder;
import autofill.DownloadListener;

public final class CheckboxNode extends RecordFactoryC {
    public boolean checked;
    public Function1 onCheckedChange;
    public final LambdaWrapper pointerInputNode;

    public CheckboxNode(boolean checked, boolean enabled, ShelfComposables role, Function1 onCheckedChange) {
        // The click callback captures the checked value and onCheckedChange as passed to the
        // constructor, not the fields assigned afterwards; later changes to those fields do not
        // reach it.
        super(null, null, true, enabled, null, role, new ValueToggleCallback(onCheckedChange, checked, 1));
        this.checked = checked;
        this.onCheckedChange = onCheckedChange;
        this.pointerInputNode = new LambdaWrapper(4, this);
    }

    @Override
    public final void applySemantics(ActionDispatcher semanticsConfiguration) {
        // Maps checked to On or Off, so this node never reports any other toggle state.
        RecordFactoryD.setToggleState(semanticsConfiguration, this.checked ? ToggleState.On : ToggleState.Off);
        RecordFactoryD.setDataType(semanticsConfiguration, AppDatabaseHolder.toggle);
        // The autofill value is only stored under valueKey when createToggleAutofillValue returns
        // non-null; otherwise that key is left as it was.
        DownloadListener downloadListenerCreateToggleAutofillValue = AndroidUtils.createToggleAutofillValue(this.checked);
        if (downloadListenerCreateToggleAutofillValue != null) {
            PropertyRef property = RecordFactoryD.delegatedProperties[10];
            semanticsConfiguration.put(PendingLinkHolder.valueKey, downloadListenerCreateToggleAutofillValue);
        }
        // Class id 0 selects the handler branch that writes a requested Boolean back into this
        // same configuration as On or Off.
        RecordFactoryD.setValueHandler(semanticsConfiguration, new ToggleSemanticsLambda(semanticsConfiguration, 0));
    }
}
