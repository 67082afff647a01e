/*
 * Maps each forbidden character to one replacement string and rebuilds a value character by
 * character.
 */
package com.pelmevex.android.workflow;

import java.util.HashMap;
import java.util.Map;

/**
 * Replaces the characters a query format does not allow in its values.
 */
public class CharacterMapper {

    private final Map<Character, String> mapping = new HashMap<Character, String>();

    /**
     * Every character of forbidden becomes replacement.
     */
    public CharacterMapper(String forbidden, String replacement) {
        for (int i = 0; i < forbidden.length(); i++) {
            mapping.put(forbidden.charAt(i), replacement);
        }
    }

    /**
     * For example, forbidden "&=" with replacement "_" turns "a=b&c" into "a_b_c"; an empty
     * replacement deletes those characters, and null gives "".
     */
    public String replace(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            String mapped = mapping.get(c);
            if (mapped == null) {
                sb.append(c);
            } else {
                sb.append(mapped);
            }
        }
        return sb.toString();
    }
}
