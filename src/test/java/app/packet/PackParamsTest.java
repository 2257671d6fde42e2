package app.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import util.ByteLists;

public class PackParamsTest {
    private static List bytes(String text) {
        List list = new ArrayList();
        ByteLists.appendBytes(list, text.getBytes(StandardCharsets.ISO_8859_1), 0, text.length());
        return list;
    }

    @Test
    public void theLrcIsTheXorOfAllAfterStx() {
        assertEquals('A' ^ 'B' ^ 0x03, PackParams.checksumChar("AB\u0003"));
        assertEquals(0x01 ^ 0x02, PackParams.xorChecksum(new byte[]{0x7F, 0x01, 0x02}, 1, 2));
    }

    @Test
    public void aFrameIsValidOnlyWithItsOwnLrc() {
        String frame = ScriptedTerminal.frame("00T00");

        assertTrue(PackParams.isValidLrcFrame(bytes(frame)));
        assertFalse(PackParams.isValidLrcFrame(bytes(frame.substring(0, frame.length() - 1) + "x")));
        assertFalse(PackParams.isValidLrcFrame(bytes("\u0002\u0003")));
    }

    @Test
    public void codesMapThroughTheTable() {
        assertEquals("16", PackParams.mapCode(4));
        assertEquals("", PackParams.mapCode(7));
        assertEquals("", PackParams.mapCode(99));
    }

    @Test
    public void xmlNodeTextIsFoundUnderTheRoot() {
        String xml = "<ExtData><Line>one</Line><MM_Name>two</MM_Name></ExtData>";

        assertEquals("two", PackParams.getXmlNodeText(xml, "MM_Name"));
        assertEquals("", PackParams.getXmlNodeText(xml, "Missing"));
        assertEquals("", PackParams.getXmlNodeText("<ExtData><Line>", "Line"));
        assertEquals("", PackParams.getXmlNodeText("", "Line"));
    }
}
