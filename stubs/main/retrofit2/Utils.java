// Stand-in for the Retrofit fork's Utils (the fork is not served by any registry).
package retrofit2;

final class Utils {
    static RuntimeException typeError(Class<?> c, String message) {
        return new IllegalArgumentException(message + "\n    for class " + c.getName());
    }
}
