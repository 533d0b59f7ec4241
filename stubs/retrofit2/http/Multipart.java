/*
 * Stands in for the Retrofit fork's @Multipart annotation (not served), written from the app's uses in
 * IPostRequest.kt: the body is multipart, made of the @Part and @PartMap parameters.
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
public @interface Multipart {
}
