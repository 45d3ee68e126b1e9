// Stand-in for the Retrofit fork's class-level @ParamQuerys (the fork is not served by any registry).
package retrofit2.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ParamQuerys {
    String[] value();

    boolean encoded() default false;
}
