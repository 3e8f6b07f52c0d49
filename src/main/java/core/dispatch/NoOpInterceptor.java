/*
 * Interceptor with no members of its own, shared through one static instance.
 */
package core.dispatch;

public final class NoOpInterceptor implements Interceptor {
    public static final NoOpInterceptor INSTANCE = new NoOpInterceptor();
}
