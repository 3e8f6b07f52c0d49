/*
 * A no-argument callback bound to one RegisterActivity and a kind number; invoking it moves that
 * activity to its password step and returns Unit, as Function0 requires.
 */
package app.countrycode;

import com.pelnetec.talnenia.ui.account.register.RegisterActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RegisterActivityAction2 implements Function0 {
    public final RegisterActivity activity;
    /**
     * Fixed at construction, as is activity, so one instance always acts on the same screen.
     */
    public final int kind;
    
    public RegisterActivityAction2(RegisterActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
    
    /**
     * Can be invoked any number of times, and each call repeats the step change.
     */
    @java.lang.Override()
    public final java.lang.Object invoke() {
        int kind = this.kind;
        RegisterActivity activity = this.activity;
        // Kind 0 and every other kind move the screen on to its password step and return Unit.
        switch (kind) {
            case 0:
                {
                    activity.showSetPasswordStep();
                    return Unit.INSTANCE;
                }
            default:
                {
                    activity.showSetPasswordStep();
                    return Unit.INSTANCE;
                }
        }
    }
}
