/*
 * A no-argument action over a RegisterEntryViewModel. Kind 0 copies the UI state, keeping its
 * third-party types and fromLogin but setting false as the third argument, and returns Unit.
 */
package app.register;

import app.analytics.Snapshot;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LazyAction implements Function0 {
   // 0 updates the UI state; any other kind builds a snapshot of it
   public final int kind;
   public final RegisterEntryViewModel owner;

   public LazyAction(RegisterEntryViewModel owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            RegisterEntryViewModel viewModel = this.owner;
            RegisterEntryUiState state = viewModel.getUiState();
            viewModel.setUiState(state.copy(state.getThirdPartyTypes(), state.getFromLogin(), false));
            return Unit.INSTANCE;
         default:
            // isEmpty() ^ true negates: an empty set gives false, a set of two types gives true.
            return new Snapshot(0, 0, this.owner.getUiState().getThirdPartyTypes().isEmpty() ^ true, null);
      }
   }
}
