/*
 * Builds the class-level parameter handlers for a service type from its annotations.
 * parseClassAnnotations reads each annotation on the class and turns every key in a header or
 * query annotation into its own handler. It also adds one handler for a URL annotation. Header and
 * query handlers get a string converter from the given Retrofit instance, and URL handlers take
 * only the key.
 */
package retrofit2;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import retrofit2.http.ParamHeaders;
import retrofit2.http.ParamQuerys;
import retrofit2.http.ParamUrl;

public class ServiceParser {

    static ParameterHandler[] parseClassAnnotations(Class c, Retrofit retrofit) {
        List<ParameterHandler> handlers = new ArrayList<ParameterHandler>();

        Annotation[] annotations = c.getAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            Annotation annotation = annotations[i];
            // Annotations other than the three parameter kinds fall through every branch and are
            // ignored.
            if (annotation instanceof ParamHeaders) {
                String[] headers = ((ParamHeaders) annotation).value();
                // An empty key list throws an error naming the class instead of producing no
                // handlers.
                if (headers.length == 0) {
                    throw Utils.typeError(c, "@Headers annotation is empty.");
                }
                for (int j = 0; j < headers.length; j++) {
                    String key = headers[j];
                    // The converter is requested per key with the annotation itself passed along,
                    // so the converter lookup can see it.
                    Converter converter = retrofit.stringConverter(String.class, new Annotation[]{annotation});
                    handlers.add(new ParameterHandler.ParamHeader(key, converter));
                }
            } else if (annotation instanceof ParamQuerys) {
                ParamQuerys paramQuerys = (ParamQuerys) annotation;
                String[] querys = paramQuerys.value();
                if (querys.length == 0) {
                    throw Utils.typeError(c, "@ParamQuerys annotation is empty.");
                }
                for (int j = 0; j < querys.length; j++) {
                    String key = querys[j];
                    Converter converter = retrofit.stringConverter(String.class, new Annotation[]{annotation});
                    // The annotation's encoded flag applies to every query key it lists.
                    handlers.add(new ParameterHandler.ParamQuery(key, converter, paramQuerys.encoded()));
                }
            } else if (annotation instanceof ParamUrl) {
                String key = ((ParamUrl) annotation).value();
                handlers.add(new ParameterHandler.ParamUrl(key));
            }
        }
        // Handlers keep the order of getAnnotations, then key order, so a class with none yields
        // an empty array.
        return handlers.toArray(new ParameterHandler[handlers.size()]);
    }

}
