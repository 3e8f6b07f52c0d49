/*
 * Singleton state whose text form is "Reuse". Any ReuseState instance counts as equal to any
 * other, and all of them share one fixed hash constant.
 */
package app.download2;

public final class ReuseState extends com.bumptech.glide.d_2 {
   public static final ReuseState INSTANCE = new ReuseState();

   @Override
   public String toString() {
      return "Reuse";
   }

   @Override
   public int hashCode() {
      return -1711246023;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else {
         return !(other instanceof ReuseState) ? false : true;
      }
   }
}
