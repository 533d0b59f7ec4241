/*
 * Stands in for the Retrofit fork's @Part annotation (not served), written from the app's uses in
 * IPostRequest.kt: a multipart part: a MultipartBody.Part as is, or a value under this name.
 */
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Part {
    String value() default "";
}
