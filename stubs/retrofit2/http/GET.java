/*
 * Stands in for the Retrofit fork's @GET annotation (not served), written from the app's uses in
 * IPostRequest.kt: a GET request to the relative URL (or to the @Url parameter when empty).
 */
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GET {
    String value() default "";
}
