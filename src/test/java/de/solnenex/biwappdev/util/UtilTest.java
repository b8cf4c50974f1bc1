/*
 * Robolectric tests of Util's date conversions and message relevance, and of HtmlImageParser's
 * image removal.
 */
package de.solnenex.biwappdev.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.util.Date;

import de.solnenex.biwappdev.model.News;

/** The rules the lists and the detail screen rest on: dates, current or past, image markup. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void datesRoundTripAndABadDateIsAParseException() throws Exception {
        Date d = Util.stringToDate("2026-12-13 04:08:00");
        // The DB format must round-trip to the same text and to an equal Date.
        assertEquals("2026-12-13 04:08:00", Util.dateToStringDB(d));
        assertEquals(d, Util.stringToDateDB(Util.dateToStringDB(d)));
        try {
            Util.stringToDate("13.12.2026");
            // Reached only if the dotted date was parsed. An AssertionError is not a
            // ParseException, so it escapes the catch.
            throw new AssertionError("parsed");
        } catch (ParseException expected) {
        }
    }

    @Test
    public void aMessageIsCurrentUntilItsValidityEnds() {
        News news = new News();
        // A validity one minute ahead must count as current, and one minute past must not.
        news.setValidUntil(new Date(System.currentTimeMillis() + 60000));
        assertTrue(Util.isEntryRelevant(news));
        news.setValidUntil(new Date(System.currentTimeMillis() - 60000));
        assertFalse(Util.isEntryRelevant(news));
    }

    @Test
    public void parseHtmlRemovesEachImage() {
        String html = "<p>a</p><img src=\"x.png\" style=\"width:100px;\"><p>b</p><img src=\"y\" style=\"height:5px;\">";
        // Each span from "<img src=" through "px;\">" must be cut, so both images go and the two
        // paragraphs stay.
        assertEquals("<p>a</p><p>b</p>", new HtmlImageParser().parseHtml(html, "<img src=", "px;\">"));
    }
}
