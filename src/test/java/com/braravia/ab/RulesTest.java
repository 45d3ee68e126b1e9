/*
 * Tests the device link in DeviceNetwork, the settings reply parser and the gallery media listing
 * parser. DeviceNetwork keeps its last rval, its host and its token in static fields, which the
 * tests set and read directly.
 */
package com.braravia.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.braravia.ab.gallery.ContentFile;
import com.braravia.ab.gallery.Parser;
import com.braravia.amba.network.DeviceNetwork;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules under the screens: the device link and the two reply parsers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends DeviceSupport {

    @Test
    public void deviceLinkRecordsErrorsAndAClosedDevice() throws Exception {
        startDevice("xsight2");
        String session = DeviceNetwork.request("127.0.0.1", 7878, 257, null, null);
        // Setting the token one above the one the session reply gave makes the next request
        // invalid, so the device answers with rval -4, which is kept in rvalValue.
        DeviceNetwork.token = Integer.parseInt(DeviceNetwork.getParam(session)) + 1;
        DeviceNetwork.request("127.0.0.1", 7878, 3, null, null);
        assertEquals(-4, DeviceNetwork.rvalValue);

        device.close();
        // With the device closed, request returns null and records -1.
        assertNull(DeviceNetwork.request("127.0.0.1", 7878, 3, null, null));
        assertEquals(-1, DeviceNetwork.rvalValue);
        // getMsgId answers null with -1, while getParam throws on null.
        assertEquals(-1, DeviceNetwork.getMsgId(null));
        try {
            DeviceNetwork.getParam(null);
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void settingsParserReadsNothingFromAnUnreadableReply() {
        // A null reply gives an empty string for any key.
        assertEquals("", new com.braravia.ab.settings.Parser(null).readSettings("gps"));
    }

    @Test
    public void mediaListingParser() {
        // The static host feeds the URL that getFullName builds.
        DeviceNetwork.IP_HOST = "127.0.0.1";
        // Each listing value holds fps, size and duration separated by bars. The empty object adds
        // no file, so three entries give two files.
        Parser parser = new Parser("{\"rval\":0,\"listing\":[{\"AMBA_0022.mp4\":\"40|1024|51490\"},"
                + "{\"AMBA_0023_thm.jpg\":\"40||5\"},{}]}");
        parser.readMediaList();
        List<ContentFile> files = parser.getFilesList();
        assertEquals(2, files.size());
        assertEquals("http://127.0.0.1/DCIM/100MEDIA/AMBA_0022.mp4", files.get(0).getFullName());
        assertEquals(40, files.get(0).getFps());
        assertEquals(1024, files.get(0).getSize());
        assertEquals(51490, files.get(0).getDuration());
        // The thumbnail entry, with its empty size field, reports fps 0.
        assertEquals(0, files.get(1).getFps());

        // Truncated JSON leaves the list empty instead of throwing.
        Parser broken = new Parser("{\"listing\":[");
        broken.readMediaList();
        assertTrue(broken.getFilesList().isEmpty());
    }
}
