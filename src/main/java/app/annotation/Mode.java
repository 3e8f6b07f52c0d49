/*
 * Runtime-retained annotation carrying a ConnectionMode, AUTO when omitted, so reflection can read
 * it.
 */
package app.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.network.ConnectionMode;

@Retention(RetentionPolicy.RUNTIME)
public @interface Mode {
    ConnectionMode mode() default ConnectionMode.AUTO;
}
