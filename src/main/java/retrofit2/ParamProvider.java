/*
 * Declares lookups that return a parameter value by key for query, header and URL parameters.
 */
package retrofit2;

public interface ParamProvider {

    Object getQueryParam(String key);

    Object getHeaderParam(String key);

    Object getUrlParam(String key);
}
