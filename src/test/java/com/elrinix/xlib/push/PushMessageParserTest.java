package com.elrinix.xlib.push;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PushMessageParserTest {

    @Test
    public void extsCarriesTypeIdAndExpiryAndABrokenExtsDropsThePush() throws Exception {
        String exts = new JSONObject().put("msgType", "video").put("msgId", "m-7").put("expires", 1700000000000L).toString();
        PushMessageBean msg = PushMessageParser.parse("accs-7", new JSONObject().put("title", "Hi").put("url", "rocketsbiu://topic?tid=t1")
                .put("exts", exts).toString(), "accs");
        assertEquals("video", msg.msgType);
        assertEquals("m-7", msg.msgId);
        assertEquals(1700000000000L, msg.expires);
        assertEquals("accs-7", msg.messageId);
        assertEquals("", msg.img);

        // Without exts nothing expires; exts that is not JSON loses the whole push.
        PushMessageBean plain = PushMessageParser.parse("accs-8", "{\"title\":\"Hi\"}", "accs");
        assertEquals(0L, plain.expires);
        assertNull(plain.msgType);
        assertNull(PushMessageParser.parse("accs-9", "{\"title\":\"Hi\",\"exts\":\"expires=1\"}", "accs"));
    }
}
