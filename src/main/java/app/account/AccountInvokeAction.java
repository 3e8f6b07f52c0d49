/*
 * Holds every argument for one account card so the card can be drawn later through a two-argument
 * function. The constructor stores the values. Each invoke call reads its first argument as the
 * active Composer and draws LoginEntryComposables.AccountCard with the stored values.
 */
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
     * The last int parameter is not stored.
     */
    public AccountInvokeAction(AccountItem identity, boolean isBound, boolean enabled, boolean supportConfirm, String label, String token, Function0 firstAction, Function0 secondAction, int i) {
        this.identity = identity;
        this.isBound = isBound;
        this.enabled = enabled;
        this.supportConfirm = supportConfirm;
        this.label = label;
        this.token = token;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer it = (Composer) obj;
        // The second invoke argument is not read. The changed-flags argument always comes from
        // ComposeStates.updateChangedFlags(1), not from the caller.
        LoginEntryComposables.AccountCard(this.identity, this.isBound, this.enabled, this.supportConfirm, this.label, this.token, this.firstAction, this.secondAction, it, ComposeStates.updateChangedFlags(1));
        return Unit.INSTANCE;
    }
}
