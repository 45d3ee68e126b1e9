// Stand-in for the Retrofit fork's Converter (the fork is not served by any registry).
package retrofit2;

import java.io.IOException;

public interface Converter<F, T> {
    T convert(F value) throws IOException;
}
