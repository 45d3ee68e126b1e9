// Stand-in for the Retrofit fork's ParameterHandler (the fork is not served by any registry): the
// three class-level handlers with the key each stands for.
package retrofit2;

abstract class ParameterHandler {
    final String key;

    ParameterHandler(String key) {
        this.key = key;
    }

    static final class ParamHeader extends ParameterHandler {
        final Converter<Object, String> converter;

        ParamHeader(String key, Converter converter) {
            super(key);
            this.converter = converter;
        }
    }

    static final class ParamQuery extends ParameterHandler {
        final Converter<Object, String> converter;
        final boolean encoded;

        ParamQuery(String key, Converter converter, boolean encoded) {
            super(key);
            this.converter = converter;
            this.encoded = encoded;
        }
    }

    static final class ParamUrl extends ParameterHandler {
        ParamUrl(String key) {
            super(key);
        }
    }
}
