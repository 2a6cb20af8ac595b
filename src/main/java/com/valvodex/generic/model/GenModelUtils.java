/*
 * Index helpers for sparse lists: a read off either end returns null, and a write past the end
 * first pads the list with nulls.
 */
package com.valvodex.generic.model;

import java.util.ArrayList;

public class GenModelUtils {

    /**
     * Returns null for an index off either end of the list.
     */
    public static <T> T safeArrayListGet(ArrayList<T> list, int index) {
        if (index < 0 || index >= list.size())
            return null;
        return list.get(index);
    }

    /**
     * Sets the item at index, first growing the list with nulls until it reaches index.
     */
    public static <T> void safeArrayListInsert(ArrayList<T> list, T item, int index) {
        // Inserting at 3 into a list of size 1 adds three nulls and then replaces the last one. A
        // negative index skips the loop, and set then throws IndexOutOfBoundsException.
        while (list.size() <= index) {
            list.add(null);
        }
        list.set(index, item);
    }
}
