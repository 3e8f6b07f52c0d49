package app.account;

import app.runtime.ComposeStates;
import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class AccountInvokeAction implements Function2 {
    public final AccountItem identity;
    public final boolean isBound;
    public final boolean enabled;
    public final boolean supportConfirm;
    public final String label;
    public final String token;
    public final Function0 firstAction;
    public final Function0 secondAction;

    /**
     * The last int parameter is accepted but not stored.
     */
    public AccountInvokeAction(AccountItem accountItem, boolean z, boolean z2, boolean z3, String str, String str2, Function0 function0, Function0 function02, int i) {
        this.identity = accountItem;
        this.isBound = z;
        this.enabled = z2;
        this.supportConfirm = z3;
        this.label = str;
        this.token = str2;
        this.firstAction = function0;
        this.secondAction = function02;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer it = (Composer) obj;
        // Each invocation redraws the card from the captured fields. The second argument is
        // ignored, and the changed flags are always updateChangedFlags(1).
        LoginEntryComposables.AccountCard(this.identity, this.isBound, this.enabled, this.supportConfirm, this.label, this.token, this.firstAction, this.secondAction, it, ComposeStates.updateChangedFlags(1));
        return Unit.INSTANCE;
    }
}
