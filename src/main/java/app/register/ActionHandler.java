/*
 * A composable lambda that re-invokes RegisterEntryContent with the captured UI state, navigation
 * config, four callbacks and modifier, plus the composer it receives. Compose passes a composer
 * and a boxed changed integer. The integer is only null-checked; its value is ignored, and fresh
 * flags are computed from 1 instead.
 */
package app.register;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import app.login.AuthNavigationState;
import app.runtime.ComposeStates;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ActionHandler implements Function2 {
   public final AuthNavigationState config;
   public final Function0 onCancel;
   public final Function0 onDismiss;
   public final Function0 onFailure;
   public final Function0 onSuccess;
   public final Modifier theme;
   public final RegisterEntryUiState state;

   /**
    * The changed argument is accepted but not stored; invoke builds its own flags on every call.
    */
   public ActionHandler(RegisterEntryUiState state, AuthNavigationState config, Function0 onSuccess, Function0 onFailure, Function0 onCancel, Function0 onDismiss, Modifier theme, int changed) {
      this.state = state;
      this.config = config;
      this.onSuccess = onSuccess;
      this.onFailure = onFailure;
      this.onCancel = onCancel;
      this.onDismiss = onDismiss;
      this.theme = theme;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      Composer composer = (Composer)composerArg;
      ((Integer)changedArg).getClass();
      int flags = ComposeStates.updateChangedFlags(1);
      // The trailing 0 is passed as the last argument on every call, independent of any captured
      // value.
      RegisterEntryScreenKt.RegisterEntryContent(this.state, this.config, this.onSuccess, this.onFailure, this.onCancel, this.onDismiss, this.theme, composer, flags, 0);
      return Unit.INSTANCE;
   }
}
