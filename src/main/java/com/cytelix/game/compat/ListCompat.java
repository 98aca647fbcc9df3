/*
 * Copies a string list into a new array; an empty list gives an empty array.
 */
package com.cytelix.game.compat;

import java.util.List;

public class ListCompat {
    public static String[] toStringArray(List<String> list) {
        return list.toArray(new String[0]);
    }
}
