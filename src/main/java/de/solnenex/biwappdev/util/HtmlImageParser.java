package de.solnenex.biwappdev.util;

/**
 * Removes markup (the message images) from a message's HTML before it is shared.
 */
public class HtmlImageParser {

    /**
     * Removes every piece from startMarker up to and including the next endMarker. A start marker
     * without an end marker after it is left in place.
     */
    public String parseHtml(String html, String startMarker, String endMarker) {
        StringBuilder result = new StringBuilder(html);
        int start = result.indexOf(startMarker);
        while (start >= 0) {
            // Searched after the start marker, so an end marker sharing characters with it cannot
            // match inside the start marker itself.
            int end = result.indexOf(endMarker, start + startMarker.length());
            if (end < 0) {
                break;
            }
            result.delete(start, end + endMarker.length());
            // From start again: the text after the removed piece has moved there.
            start = result.indexOf(startMarker, start);
        }
        return result.toString();
    }
}
