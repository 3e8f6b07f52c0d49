/*
 * Predicate that chooses its test by kind. The operand is a K for kind 0 and a Class for any other
 * kind.
 */
package app.filter;

import com.microsoft.clarity.k.K;
import com.microsoft.clarity.k.L;

import java.io.Serializable;
import java.util.function.Predicate;

import app.tasks.DelayedTask;

public final class MatchPredicate implements Predicate {
   public final int kind;
   public final Serializable operand;

   public MatchPredicate(int kind, Serializable operand) {
      this.kind = kind;
      this.operand = operand;
   }

   // kind 0 matches through Clarity's matcher, any other kind is a type check
   @Override
   public final boolean test(Object value) {
      switch(this.kind) {
      case 0:
         return L.a((K)this.operand, value);
      default:
         // The value is cast to DelayedTask before isInstance, so a non-null value of any other
         // type throws ClassCastException. A null value yields false.
         return ((Class)this.operand).isInstance((DelayedTask)value);
      }
   }
}
