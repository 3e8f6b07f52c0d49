/*
 * Cloneable holder of one field, which b() replaces with another value.
 */
package com.bumptech.glide;

public final class a_2 implements Cloneable {
   public nb.d_2 a = nb.b_2.b;

   public static a_2 b() {
      a_2 options = new a_2();
      options.a = new ip.m(9, false);
      return options;
   }

   @Override
   public final a_2 clone() {
      try {
         // Shallow copy: the clone shares the same a instance.
         a_2 copy = (a_2)super.clone();
         return copy;
      } catch (CloneNotSupportedException e) {
         throw new RuntimeException(e);
      }
   }
}
