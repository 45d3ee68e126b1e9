/*
 * Tests ServiceParser.parseClassAnnotations, which turns the ParamHeaders, ParamQuerys and
 * ParamUrl annotations on an interface into an array of ParameterHandlers, one per key. In the
 * asserted order, headers come first, then queries, then the url. An interface with none of these
 * annotations gives an empty array, and an annotation with no keys is refused with
 * IllegalArgumentException.
 */
package retrofit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import retrofit2.http.ParamHeaders;
import retrofit2.http.ParamQuerys;
import retrofit2.http.ParamUrl;

public class ServiceParserTest {

    @ParamHeaders({"Authorization", "Device"})
    @ParamQuerys(value = {"lang"}, encoded = true)
    @ParamUrl("base")
    interface Service {
    }

    @ParamQuerys({})
    interface EmptyQuerys {
    }

    @Deprecated
    interface NotAnnotated {
    }

    @Test
    public void classAnnotationsBecomeHandlers() throws Exception {
        ParameterHandler[] handlers = ServiceParser.parseClassAnnotations(Service.class, new Retrofit());
        // Two header keys, one query key and one url give four handlers.
        assertEquals(4, handlers.length);
        ParameterHandler.ParamHeader header = (ParameterHandler.ParamHeader) handlers[0];
        assertEquals("Authorization", header.key);
        // The header converter turns a value into its string form: 42 becomes "42".
        assertEquals("42", header.converter.convert(42));
        assertEquals("Device", handlers[1].key);
        ParameterHandler.ParamQuery query = (ParameterHandler.ParamQuery) handlers[2];
        assertEquals("lang", query.key);
        // The query handler keeps the encoded flag given on the annotation.
        assertTrue(query.encoded);
        assertTrue(handlers[3] instanceof ParameterHandler.ParamUrl);
        assertEquals("base", handlers[3].key);
        // Other annotations, such as Deprecated, are ignored.
        assertEquals(0, ServiceParser.parseClassAnnotations(NotAnnotated.class, new Retrofit()).length);
    }

    @Test
    public void anEmptyAnnotationIsRefused() {
        try {
            ServiceParser.parseClassAnnotations(EmptyQuerys.class, new Retrofit());
            fail();
        } catch (IllegalArgumentException e) {
            // The message names the empty annotation.
            assertTrue(e.getMessage().contains("@ParamQuerys annotation is empty."));
        }
    }
}
