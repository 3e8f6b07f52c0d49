/*
 * Wraps two unrelated composable calls behind one Function2. Each six-argument constructor stores
 * its values in shared generic fields and fixes index. invoke casts those fields back to the types
 * its target expects and forwards them along with the composer and flags. Index 0 goes to
 * SignUpScreenKt.v with the sign-up values, and index 1 goes to RowButtonKt.a with the row-button
 * values.
 */
package com.stripe.android.link.ui.signup;

import com.stripe.android.paymentsheet.ui.RowButtonKt;
import com.stripe.android.uicore.elements.TextFieldController;

import g1.ComposeContext;
import androidx.compose.runtime.Composer;

import app.dispatch4.DownloadListener;
import app.dispatch4.FileKey;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import z1.BookDetailSwitchMaps;

// The constructor used selects which composable lambda is invoked.
public final class SignUpContentFunction2 implements Function2 {
    public final boolean enabled;
    /**
     * first, second, third and last hold different types depending on index. They are read back
     * with casts, so a field that disagrees with its branch fails with ClassCastException.
     */
    public final Object first;
    public final Object last;
    public final int index;
    public final boolean visible;
    public final Object second;
    public final Object third;

    @Override
    public final Object invoke(Object composer, Object flags) {
        // Only the two constructors set index, to 0 or 1, so the default branch runs exactly for
        // 1.
        switch (this.index) {
            case 0:
                // flags is unboxed from Integer; a null or non-Integer value throws before the
                // target runs.
                return SignUpScreenKt.v((BookDetailSwitchMaps) this.first, (ComposeContext) this.second, (SignUpState) this.third, this.enabled, this.visible, (TextFieldController) this.last, (Composer) composer, ((Integer) flags).intValue());
            default:
                return RowButtonKt.a(this.enabled, this.visible, (Function0) this.first, (FileKey) this.second, (DownloadListener) this.third, (Function3) this.last, (Composer) composer, ((Integer) flags).intValue());
        }
    }

    /**
     * Sets index 0. The two booleans are passed to the target after the three object values and
     * before the controller.
     */
    public SignUpContentFunction2(BookDetailSwitchMaps bookDetailSwitchMaps, ComposeContext composeContext, SignUpState signUpState, boolean enabled, boolean visible, TextFieldController textFieldController) {
        this.index = 0;
        this.first = bookDetailSwitchMaps;
        this.second = composeContext;
        this.third = signUpState;
        this.enabled = enabled;
        this.visible = visible;
        this.last = textFieldController;
    }

    /**
     * Sets index 1. Here the two booleans come first in the target call, ahead of the four object
     * values.
     */
    public SignUpContentFunction2(boolean enabled, boolean visible, Function0 function0, FileKey fileKey, DownloadListener downloadListener, Function3 function3) {
        this.index = 1;
        this.enabled = enabled;
        this.visible = visible;
        this.first = function0;
        this.second = fileKey;
        this.third = downloadListener;
        this.last = function3;
    }
}
