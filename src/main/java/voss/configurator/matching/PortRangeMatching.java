/*
 * Reads slot and port from the token text. It then matches a slot/port list either anchored at an
 * index (matches) or at the first candidate start located by START_PATTERN (findsFirst). A match
 * succeeds only if some item in the list covers the wanted slot and port.
 */
package voss.configurator.matching;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Token {PortRangeMatching:slot:port} matches a list of slot/port ranges, such as
 * "3/1-5,1/6-10,n/11" (the Cisco syntax that devicestatus.CiscoListParser expands), that includes
 * slot/port. Items are separated by one comma or one space; one trailing comma is consumed.
 */
public class PortRangeMatching implements MatchingToken {
    private static final Log log_ = LogFactory.getLog(PortRangeMatching.class);

    /**
     * Group 1 is the slot, group 2 the port.
     */
    public final static String REGEX = "\\{PortRangeMatching:(\\w+):([0-9]+)\\}";

    /**
     * Groups: 1 slot, 2 first port, 4 last port (null for a single port).
     */
    private final static Pattern ITEM_PATTERN = Pattern.compile("(\\w+)/([0-9]+)(-([0-9]+))?");

    private final static Pattern NEXT_ITEM_PATTERN = Pattern.compile("[, ](\\w+)/([0-9]+)(-([0-9]+))?");

    /** 一覧の始まりになりうる位置(語の先頭の slot/数字)。 */
    private final static Pattern START_PATTERN = Pattern.compile("\\b\\w+/[0-9]");

    private final String slot_;

    private final int port_;

    private int findStartIndex_ = -1;

    public PortRangeMatching(Matcher matcher) {
        slot_ = matcher.group(1);
        port_ = Integer.parseInt(matcher.group(2));
    }

    public int matches(String text, String rawText, int startIndex) {
        Matcher item = ITEM_PATTERN.matcher(text);
        item.region(startIndex, text.length());
        if (!item.lookingAt()) {
            return -1;
        }
        // found only accumulates, so the whole list is still consumed after a hit.
        boolean found = contains(item);
        int end = item.end();
        Matcher next = NEXT_ITEM_PATTERN.matcher(text);
        // Example for slot 1, port 7 on "3/1-5,1/6-10 x": 3/1-5 misses, ",1/6-10" hits since
        // 6<=7<=10, " x" stops the loop, and the end falls just after "10".
        while (end < text.length()) {
            next.region(end, text.length());
            if (!next.lookingAt()) {
                break;
            }
            found |= contains(next);
            end = next.end();
        }
        if (!found) {
            log_.debug("no match.");
            return -1;
        }
        if (end < text.length() && text.charAt(end) == ',') {
            end++;
        }
        return end;
    }

    private boolean contains(Matcher item) {
        // Slots compare as strings, so "01" does not equal "1".
        if (!item.group(1).equals(slot_)) {
            return false;
        }
        int from = Integer.parseInt(item.group(2));
        int to = item.group(4) == null ? from : Integer.parseInt(item.group(4));
        return from <= port_ && port_ <= to;
    }

    public int findsFirst(String text, int startIndex) {
        Matcher start = START_PATTERN.matcher(text);
        start.region(startIndex, text.length());
        while (start.find()) {
            // rawText is passed as null; matches never reads it.
            int end = matches(text, null, start.start());
            if (end != -1) {
                findStartIndex_ = start.start();
                return end;
            }
        }
        // Reset so a stale start from an earlier call is never returned.
        findStartIndex_ = -1;
        return -1;
    }

    /**
     * findsFirst で一致したときだけ有効。
     */
    public int getStartIndex() {
        if (findStartIndex_ == -1) {
            throw new IllegalStateException("no match available");
        }
        return findStartIndex_;
    }

    public void dumpDiff() {
        log_.debug("slot/port " + slot_ + "/" + port_ + " not found");
    }
}
