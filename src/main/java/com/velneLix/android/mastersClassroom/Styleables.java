/*
 * Holds four public arrays of attribute resource ids, which callers can read as groups, each array
 * listing ids in ascending numeric order.
 */
package com.velneLix.android.mastersClassroom;

public final class Styleables {
    public static final int[] attrIdsOne = {2130903443, 2130903754, 2130903756, 2130903760};
    public static final int[] attrIdsTwo = {2130903075, 2130903343, 2130903344, 2130903888};
    public static final int[] attrIdsThree = {16842804, 16842927, 2130903926, 2130903927, 2130903928, 2130903931, 2130903932,
            2130903933, 2130903934, 2130903936, 2130903937};
    public static final int[] attrIdsFour = {16842998, 16843173, 16843551, 2130903930, 2130903935};
}
