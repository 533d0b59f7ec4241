/*
 * Stands in for the Retrofit fork's @Headers annotation (not served), written from the app's uses in
 * IPostRequest.kt: fixed headers written "name:value" (the app reads "retry:N" from them).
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
public @interface Headers {
    String[] value();
}
