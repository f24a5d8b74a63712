/*
 * Expands a comma-separated port list such as "1/20-21,1/28" into single slot/port names.
 * parsePortList splits the list on commas and matches each piece as slot/ports. It passes the
 * ports part to expandClippedList, which returns either that single number or every number in an
 * inclusive range. Pieces that fit neither shape, such as "1/2-3-4", are skipped silently.
 */
package voss.configurator.devicestatus;

import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * シスコ独自の文字列のパースを行うクラス ex) 1/20-21,1/28
 */
public class CiscoListParser {

    /**
     * For example, "1/20-21,1/28" yields "1/20", "1/21" and "1/28"; an empty string or only
     * unmatched pieces give an empty array, never null.
     */
    public static String[] parsePortList(String portListStr) {
        // 文字列をコンマで分割する
        LinkedList portList = new LinkedList();
        StringTokenizer st = new StringTokenizer(portListStr, ",");

        Pattern ifName = Pattern.compile("^(\\w+)/([0-9\\-]+)$");
        while (st.hasMoreTokens()) {
            String target = st.nextToken();
            Matcher ifNameMatcher = ifName.matcher(target);

            // コンマで区切って "1/20-21" となっている内の文字列を解析する
            // "1" と "20-21" を取得する
            if (ifNameMatcher.matches()) {
                String slotName = ifNameMatcher.group(1);
                String portName = ifNameMatcher.group(2);

                // "20-21" のような範囲指定ならば展開する．
                // 単独の番号ならばそのまま取得

                LinkedList expandedList = expandClippedList(portName);
                for (int i = 0; i < expandedList.size(); i++) {
                    portList.add(slotName + "/" + expandedList.get(i));
                }
            }
        }
        return (String[]) portList.toArray(new String[0]);
    }

    private static LinkedList expandClippedList(String clipped) {

        LinkedList list = new LinkedList();
        Pattern unit = Pattern.compile("^([0-9]+)$");
        Pattern multi = Pattern.compile("^([0-9]+)\\-([0-9]+)$");
        Matcher unitMatcher = unit.matcher(clipped);
        Matcher multiMatcher = multi.matcher(clipped);

        if (unitMatcher.matches()) {
            list.add(clipped);
        }

        // A reversed range such as "21-20" adds nothing, because the loop starts above its bound.
        if (multiMatcher.matches()) {
            int first = Integer.parseInt(multiMatcher.group(1));
            int last = Integer.parseInt(multiMatcher.group(2));
            for (int i = first; i <= last; i++)
                list.add(String.valueOf(i));
            return list;
        }


        return list;

    }
}
