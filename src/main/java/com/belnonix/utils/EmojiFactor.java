/*
 * Replaces short text shortcuts in a message with single emoji characters, using a lookup table
 * that each instance builds once in its constructor.
 */
package com.belnonix.utils;

import java.util.HashMap;
import java.util.Map;

public class EmojiFactor {

    HashMap<String, String> map;

    public EmojiFactor() {
        map = new HashMap<>();
        // Each value is built from a code point with Character.toChars, which yields a surrogate
        // pair for code points above the basic plane, so a replacement can be two chars long.
        map.put("((3", new String(Character.toChars(0x1F970)));

        map.put("(_0", new String(Character.toChars(0x1F641)));

        map.put("(33", new String(Character.toChars(0x1F60D)));

        map.put("<3", new String(Character.toChars(0x2764)));

        map.put("^-^", new String(Character.toChars(0x1F60A)));

        map.put(":(", new String(Character.toChars(0x2639)));

        map.put("_'(", new String(Character.toChars(0x1F622)));

        map.put(":)", new String(Character.toChars(0x1F642)));

        map.put(":*", new String(Character.toChars(0x1F61C)));

        map.put(";)", new String(Character.toChars(0x1F609)));

        map.put("-.-", new String(Character.toChars(0x1F611)));

        map.put("_D", new String(Character.toChars(0x1F600)));

        map.put(":D", new String(Character.toChars(0x1F601)));

        map.put(":O", new String(Character.toChars(0x1F62E)));

        map.put(":-P", new String(Character.toChars(0x1F60B)));

        map.put(":S", new String(Character.toChars(0x1F974)));

        map.put("3-)", new String(Character.toChars(0x1F608)));

        map.put("B-)", new String(Character.toChars(0x1F913)));

        map.put("B:", new String(Character.toChars(0x1F60E)));

        map.put("?-)", new String(Character.toChars(0x1F62F)));

    }

    public String convert(String text) {

        // HashMap iteration order is unspecified, so overlapping keys depend on it: in "((33",
        // either "((3" or "(33" may be replaced first, giving different output. Matching is
        // literal substring replacement with no word boundaries.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            text = text.replace(entry.getKey(), entry.getValue());
        }

        return text;
    }
}
