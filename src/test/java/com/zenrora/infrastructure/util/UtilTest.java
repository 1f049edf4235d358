/*
 * Exercises several utilities. For Dom4jUtil: parsing, XPath lookup, compact formatting and
 * refusal to expand external entities. For PropertyUtil: setting a Date property from two text
 * formats, from null and from a map, and copying it between beans. It also covers URIStringUtil
 * directory extraction and Monitor's hex dump, captured from System.out.
 */
package com.zenrora.infrastructure.util;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrora.infrastructure.console.Monitor;
import com.zenrora.infrastructure.web.URIStringUtil;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import org.dom4j.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilTest {

    /**
     * A public bean with one Date property, the target of the PropertyUtil calls.
     */
    public static class Bean {
        private Date when;
        public Date getWhen() { return when; }
        public void setWhen(Date when) { this.when = when; }
    }

    @Test
    void dom4jReadsFormatsAndIgnoresExternalEntities(@TempDir Path dir) throws Exception {
        String xml = "<r><a> x </a><b/><c><d>deep</d></c><a>y</a></r>";
        // The empty b and the c holding a child are absent from the result, and the later a
        // replaces the earlier one, so only a=y remains.
        assertEquals(Collections.singletonMap("a", "y"), Dom4jUtil.buildMap(Dom4jUtil.strToXMLDocment(xml)));
        assertEquals("deep", Dom4jUtil.selectSingleNodeText(xml, "/r/c/d"));
        // Formatting with true removes the whitespace between elements, leaving the declaration,
        // one newline, then the elements on one line.
        assertTrue(Dom4jUtil.format("<r>\n  <a>1</a>\n</r>", true).endsWith("?>\n<r><a>1</a></r>"));
        Path secret = dir.resolve("secret.txt");
        Files.write(secret, "TOPSECRET".getBytes("UTF-8"));
        // The DOCTYPE points an external entity at a real temp file; the parsed document must not
        // contain that file's text, so the entity is not resolved.
        Document doc = Dom4jUtil.strToXMLDocment("<!DOCTYPE r [<!ENTITY e SYSTEM \"" + secret.toUri()
                + "\">]><r>&e;</r>");
        assertFalse(doc.asXML().contains("TOPSECRET"));
    }

    @Test
    void propertyUtilConvertsDates() throws Exception {
        PropertyUtil util = new PropertyUtil();
        Bean bean = new Bean();
        // Date-only and date-time strings both convert, and both are compared against values
        // parsed in the default time zone.
        util.setProperty(bean, "when", "2020-01-02");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02"), bean.getWhen());
        util.setProperty(bean, "when", "2020-01-02 03:04:05");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 03:04:05"), bean.getWhen());
        // A null value clears the property instead of failing.
        util.setProperty(bean, "when", null);
        assertNull(bean.getWhen());
        Bean copy = new Bean();
        // Map keys name the properties, and their string values go through the same date
        // conversion.
        util.copyProperties(copy, Collections.singletonMap("when", "2021-12-31"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2021-12-31"), copy.getWhen());
    }

    @Test
    void propertyUtilKeepsDatesWhenCopyingABean() throws Exception {
        PropertyUtil util = new PropertyUtil();
        Bean orig = new Bean();
        orig.setWhen(new Date(1609372800000L));
        Bean copy = new Bean();
        // Copying from another bean rather than a map must also carry the Date across with an
        // equal value.
        util.copyProperties(copy, orig);
        assertEquals(orig.getWhen(), copy.getWhen());
    }

    @Test
    void fileDirectoryKeepsTheLastDirectoryOfADirectoryPath() {
        // A path ending in a slash is already a directory and comes back whole; otherwise the text
        // after the last slash is cut off.
        assertEquals("img/2024/", URIStringUtil.getFileDirectory("img/2024/"));
        assertEquals("a/b/", URIStringUtil.getFileDirectory("a/b/c.txt"));
    }

    @Test
    void monitorPrintsBracesForAnEmptyArray() {
        // System.out is swapped for a buffer and restored in finally, so a failing print cannot
        // leave later output going into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            Monitor.print(new byte[0], false);
            Monitor.print(new byte[] {0, 10, -1}, false);
        } finally {
            System.setOut(out);
        }
        // Each print ends its line, and each byte is 0x plus two lowercase hex digits, so -1
        // prints 0xff; an empty array prints bare braces, and \R splits on any line ending.
        assertArrayEquals(new String[] {"{}", "{0x00,0x0a,0xff}"}, captured.toString().trim().split("\\R"));
    }
}
