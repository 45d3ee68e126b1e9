// Stand-in for the Retrofit fork's Retrofit (the fork is not served by any registry): only the
// string converter that ServiceParser asks for, which turns a value into its text.
package retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class Retrofit {
    public <T> Converter<T, String> stringConverter(Type type, Annotation[] annotations) {
        return value -> value == null ? null : value.toString();
    }
}
