/*
 * Single shared instance of m7.a_2 that adds no members.
 */
package session;

public final class DefaultInstance extends m7.a_2 {
   public static final DefaultInstance INSTANCE = new DefaultInstance();
}
