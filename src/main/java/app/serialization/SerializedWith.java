/*
 * Annotation kept at runtime that names a class in with, which defaults to the Codec interface
 * itself.
 */
package app.serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SerializedWith {
    Class with() default Codec.class;
}
