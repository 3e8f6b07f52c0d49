/*
 * Singleton state whose text form is "Fetch". Any FetchState instance counts as equal to any
 * other, and all of them share one fixed hash constant.
 */
package app.download2;

public final class FetchState extends com.bumptech.glide.d_2 {
   public static final FetchState INSTANCE = new FetchState();

   @Override
   public String toString() {
      return "Fetch";
   }

   @Override
   public int hashCode() {
      return -1722329729;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else {
         return !(other instanceof FetchState) ? false : true;
      }
   }
}
