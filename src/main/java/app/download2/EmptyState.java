/*
 * Singleton state whose text form is "Empty". Any EmptyState instance counts as equal to any
 * other, and all of them share one fixed hash constant.
 */
package app.download2;

public final class EmptyState extends com.bumptech.glide.d_2 {
   public static final EmptyState INSTANCE = new EmptyState();

   @Override
   public String toString() {
      return "Empty";
   }

   @Override
   public int hashCode() {
      return -1723018222;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else {
         return !(other instanceof EmptyState) ? false : true;
      }
   }
}
