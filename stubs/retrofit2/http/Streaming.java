/*
 * Stands in for the Retrofit fork's @Streaming annotation (not served), written from the app's uses in
 * IPostRequest.kt: a ResponseBody result is handed on unread instead of being buffered.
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
public @interface Streaming {
}
