package app.core2;

import com.pelnetec.talnenia.ui.SecurityVerifyActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Every kind, including 0, calls goNext and returns Unit. Changing kind has no effect on
 * what this callback does.
 */
public final class SecurityVerifyCallback implements Function0 {
    public final int kind;
    public final SecurityVerifyActivity activity;

    public SecurityVerifyCallback(SecurityVerifyActivity securityVerifyActivity, int i) {
        this.kind = i;
        this.activity = securityVerifyActivity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        int i = this.kind;
        SecurityVerifyActivity securityVerifyActivity = this.activity;
        switch (i) {
            case 0:
            default:
                securityVerifyActivity.goNext();
                return unit;
        }
    }
}
