/*
 * A composable lambda that re-runs RegisterEntryScreen.TopBar with ten values captured at
 * construction plus the composer it is given. invoke casts the first argument to o_2 and
 * null-checks the boxed changed integer without using its value. It then passes g1.i_2.J, applied
 * to the stored flags with bit 0 set, as TopBar's changed argument.
 */
package app.register;

import g1.o_2;

import app.login.AuthNavigationState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ContentInvoker implements Function2 {
   public final String buttonText;
   public final AuthNavigationState config;
   public final String footer;
   /**
    * Changed flags from the creating call; invoke ORs 1 into this stored value rather than using
    * the flags Compose supplies.
    */
   public final int flags;
   public final boolean enabled;
   public final String hint;
   public final String subtitle;
   public final String tag;
   public final String title;
   public final Function0 onClick;
   public final Function0 onDismiss;

   public ContentInvoker(AuthNavigationState config, String title, String subtitle, String buttonText, String hint, String footer, Function0 onClick, Function0 onDismiss, boolean enabled, String tag, int flags) {
      this.config = config;
      this.title = title;
      this.subtitle = subtitle;
      this.buttonText = buttonText;
      this.hint = hint;
      this.footer = footer;
      this.onClick = onClick;
      this.onDismiss = onDismiss;
      this.enabled = enabled;
      this.tag = tag;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      o_2 composer = (o_2)composerArg;
      ((Integer)changedArg).getClass();
      // Bit 0 is forced on before J: stored flags of 4 become 5, and 5 stays 5.
      int changed = g1.i_2.J(this.flags | 1);
      RegisterEntryScreen.TopBar(this.config, this.title, this.subtitle, this.buttonText, this.hint, this.footer, this.onClick, this.onDismiss, this.enabled, this.tag, composer, changed);
      return Unit.INSTANCE;
   }
}
